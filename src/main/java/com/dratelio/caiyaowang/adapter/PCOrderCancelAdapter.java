/*
 * Lists orders in a single-block row whose status label comes from switchState. getView binds the
 * name, order number and sum, formats the time with timedate, and loads the logo with Picasso.
 * Views are inflated once per new row and cached in a ViewHolder kept in the view's tag.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PCOrderCancelAdapter extends BaseAdapter {
	private List<PCOrderBean> data;
	private Activity context;
	private BaseApplication application;
	private MyProcessDialog myProcessDialog;

	public PCOrderCancelAdapter(Activity context) {
		this.context = context;
		application = (BaseApplication) BaseApplication.getInstance();
		myProcessDialog = new MyProcessDialog(context);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pcorder_cancel, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PCOrderBean pcorder = data.get(position);
		int status = pcorder.getStatus();

		// switchState returns an empty string for codes it does not list, so such rows show a
		// blank label.
		viewHolder.pc_state_text.setText(switchState(status) + "");
		viewHolder.pctv_title_name_processed.setText(pcorder.getName() + "");
		// The time is turned into a String here because timedate parses it back into a number.
		String ProaDate1 = pcorder.getTime()+"";
		viewHolder.tv_Order_Date.setText(timedate(ProaDate1));
		viewHolder.tv_Order_Number.setText(pcorder.getOrdernum() + "");
		viewHolder.tv_Order_price.setText(pcorder.getSum() + "");

		// resize takes pixels, so 21 dp is converted with DisplayUtil.dip2px first. zanwu serves
		// as both placeholder and error image, so while a recycled row loads, or if its load
		// fails, it shows zanwu rather than the previous order's logo.
		Picasso.with(context).load(pcorder.getLogo()).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.pcbusiness_head_processed);

		return convertView;
	}

	/** Formats a timestamp given in seconds as "yyyy-MM-dd HH:mm:ss". */
	public static String  timedate(String time){
		// SimpleDateFormat uses the device's default time zone, so the same seconds value can show
		// different clock times on different devices.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long.valueOf(time);
		// The seconds string is parsed as an int and multiplied by 1000L, so "1600000000" becomes
		// 1,600,000,000,000 ms. Text that is not a number, or a value above Integer.MAX_VALUE,
		// makes parseInt throw NumberFormatException.
		int it = Integer.parseInt(time);
		Date date = new Date(it*1000L);
		return sdr.format(date);
	}

	class ViewHolder {
		ImageView pcbusiness_head_processed;
		TextView pctv_title_name_processed, pc_state_text, tv_Order_Number,
				tv_Order_Date, tv_Order_price;
		Button btn_cancel;

		public ViewHolder(View convertView) {
			pcbusiness_head_processed = (ImageView) convertView
					.findViewById(R.id.pcbusiness_head_processed);
			pctv_title_name_processed = (TextView) convertView
					.findViewById(R.id.pctv_title_name_processed);
			pc_state_text = (TextView) convertView
					.findViewById(R.id.pc_state_text);
			tv_Order_Number = (TextView) convertView
					.findViewById(R.id.tv_Order_Number);
			tv_Order_Date = (TextView) convertView
					.findViewById(R.id.tv_Order_Date);
			tv_Order_price = (TextView) convertView
					.findViewById(R.id.tv_Order_price);
			btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
		}
	}

	/**
	 * Maps status codes to Chinese labels: 1 processing, 2 return, 3 awaiting receipt, 4
	 * cancelled, 10 finished. Any other code falls through the switch and yields the empty string.
	 */
	public String switchState(int status) {
		String statusStr = "";
		switch (status) {
		case 1:
			statusStr = "处理中";
			break;
		case 2:
			statusStr = "退货";
			break;
		case 3:
			statusStr = "待收货";
			break;
		case 4:
			statusStr = "已取消";
			break;
		case 10:
			statusStr = "已完成";
			break;
		}
		return statusStr;
	}

}
