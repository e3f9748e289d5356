/*
 * Binds a list of shipped factory orders into list rows, with one inflated row layout per order.
 * setData only swaps the list reference, so the caller has to notify the adapter itself. Until a
 * list is given, the count is zero. getView reuses a recycled row through the ViewHolder kept in
 * its tag and rewrites every text field it fills for the current order, so no text from an earlier
 * order survives recycling.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactoryCommonOrder;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

public class FactoryGeneralShippedAdapter extends BaseAdapter {

	private Activity context;
	private List<FactoryCommonOrder> data;

	private MyProcessDialog myProcessDialog;
	private BaseApplication application;

	public FactoryGeneralShippedAdapter(Activity context) {
		super();
		this.context = context;
		this.myProcessDialog = new MyProcessDialog(context);
	}

	public void setData(List<FactoryCommonOrder> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list means nothing has been set yet, and the list view then shows no rows instead
		// of failing.
		if (data == null) {
			return 0;
		} else {
			return data.size();
		}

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
		ViewHolder holder;
		if (convertView == null) {
			// Inflating happens only when there is no recycled row; the holder goes into the tag
			// so later binds of this row skip the lookups.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_factory_general_shipped, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FactoryCommonOrder datas = data.get(position);
		// Appending an empty string turns the mobile value into text whatever its type, so a null
		// value shows as the word "null".
		String username = datas.getMobile() + "";
		String orderNumber = datas.getOrdernum();
		String express_num = datas.getExpress_num();
		String product_num = datas.getOrder_tip();
		String totalPrice = datas.getSum();
		holder.tv_title_name.setText(username);
		holder.tv_order_number.setText("订单编号：" + orderNumber);
		holder.tv_expressage_number.setText("快递单号：" + express_num);
		holder.tv_product_number.setText("产品批号：" + product_num);

		// The order time is in seconds and is scaled to milliseconds before formatting, so
		// 1500000000 becomes 1500000000000. It is passed through a string so any numeric type
		// works, and a value that is not a plain integer makes parseLong throw.
		long time= Long.parseLong(datas.getTime()+"")*1000;
		String Time = DateUtil.getDateToString(time, "yyyy-MM-dd HH:mm:ss");
		holder.tv_order_time.setText("下单时间：" + Time);
		holder.tv_total_price.setText("合计：" + totalPrice + "元");
		holder.contact_phone.setText("联系电话：" + datas.getMobile());

		return convertView;
	}

	/**
	 * Each child view is looked up once when the row is inflated, so binding a recycled row needs
	 * no findViewById calls.
	 */
	class ViewHolder {
		LinearLayout ll_finish;
		ImageView business_head;
		TextView tv_title_name, tv_order_number, tv_expressage_number,
				tv_product_number, tv_order_time, tv_total_price, contact_phone;

		public ViewHolder(View view) {
			ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);
			business_head = (ImageView) view.findViewById(R.id.business_head);
			tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
			tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
			tv_expressage_number = (TextView) view
					.findViewById(R.id.tv_expressage_number);
			tv_product_number = (TextView) view
					.findViewById(R.id.tv_product_number);
			tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
			tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
			contact_phone = (TextView) view.findViewById(R.id.contact_phone);
		}
	}
}
