/*
 * Shows a list of after-sale orders, one row per PCOrderBean supplied through setData. getView
 * inflates item_pcorder_after_sale only for a new row and caches its views in a ViewHolder set as
 * the tag. It then fills the row with the logo loaded by Picasso, the name, the application time,
 * and the order, express and batch numbers, each behind a Chinese label.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PCOrderAfterSaleAdapter extends BaseAdapter {
	private List<PCOrderBean> data;
	private Context context;
	private String choosefiction;

	public PCOrderAfterSaleAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<PCOrderBean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		if (data == null) {
			return 0;
		}
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pcorder_after_sale, null);
			viewhodler = new ViewHolder(convertView);
			convertView.setTag(viewhodler);
		} else {
			viewhodler = (ViewHolder) convertView.getTag();
		}
		PCOrderBean pcorder = data.get(position);
		String logo = pcorder.getLogo();
		Picasso.with(context).load(logo).into(viewhodler.image_drug);
		viewhodler.medcine_name.setText(pcorder.getName());
		// The time is taken as seconds and multiplied by 1000L before DateUtil formats it; the
		// long literal makes the product a long. For example, 1,600,000,000 becomes
		// 1,600,000,000,000 ms.
		viewhodler.order_date.setText("申请时间："+DateUtil.getDateToString(pcorder.getTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
		viewhodler.text_status.setText("订单编号：" + pcorder.getOrdernum());
		viewhodler.order_number.setText("快递单号：" + pcorder.getExpress_num());
		viewhodler.order_btach.setText("产品批号：" + pcorder.getOrder_tip());
		return convertView;
	}

	class ViewHolder {
		ImageView image_drug;
		TextView medcine_name,text_status,order_date,order_btach,order_number,total;

		/**
		 * Each child view is looked up once, when the row is inflated, so binding does no lookups.
		 */
		public ViewHolder(View convertView) {
			image_drug = (ImageView) convertView.findViewById(R.id.image_drug);
			medcine_name = (TextView) convertView.findViewById(R.id.medcine_name);
			text_status = (TextView) convertView.findViewById(R.id.text_status);
			order_btach = (TextView) convertView.findViewById(R.id.order_btach);
			order_number = (TextView) convertView.findViewById(R.id.order_number);
			order_date = (TextView) convertView.findViewById(R.id.order_date);
			total = (TextView) convertView.findViewById(R.id.total);
		}
	}
}
