/*
 * Lists orders of mixed status in one layout that holds four blocks: processing, cancelled,
 * awaiting receipt and finished. getView first hides all four blocks, then shows and fills only
 * the one matching the bean's status code (1, 4, 3 or 10), so a recycled row never shows a block
 * left from a previous order. For the shown block it loads the logo with Glide, sets a fixed
 * status label, and writes the name, the order number, the sum and the time converted from
 * seconds. A status outside those four codes leaves the row with every block hidden. The
 * ViewHolder resolves every view of all four blocks when a row is inflated.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.utils.DateUtil;

import java.util.List;

public class PCOrderAllAdapter extends BaseAdapter {
	private List<PCOrderBean> data;
	private Context context;
	private BaseApplication application;

	public PCOrderAllAdapter(Context context) {
		this.context = context;
		application = (BaseApplication) BaseApplication.getInstance();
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
		// The layout is inflated only for a new row, and a recycled row reuses the holder stored
		// in its tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pcorder_all, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PCOrderBean pcorder = data.get(position);
		int status = pcorder.getStatus();
		// Hiding every block before the status check is what resets a recycled view. Without it, a
		// row that once showed another status could show two blocks at once.
		viewHolder.ll_processed.setVisibility(View.GONE);
		viewHolder.ll_cancel.setVisibility(View.GONE);
		viewHolder.ll_received.setVisibility(View.GONE);
		viewHolder.ll_finish.setVisibility(View.GONE);
		// Status 1 is the processing block, labelled 处理中 (processing).
		if (status == 1) {
			/*处理中*/
			viewHolder.ll_processed.setVisibility(View.VISIBLE);
			Glide.with(context)
			.load(pcorder.getLogo())
			.into(viewHolder.pcbusiness_head_processed);
			viewHolder.pc_state_processed.setText("处理中");
			viewHolder.pctv_title_name_processed.setText(pcorder.getName());
			// getTime is taken as seconds and multiplied by 1000L to give the milliseconds that
			// DateUtil formats. For example, 1,600,000,000 becomes 1,600,000,000,000. The "" +
			// prefix only turns each value into text.
			long ProaDate1 = pcorder.getTime();
			viewHolder.tv_Order_Date_processed
					.setText(""+DateUtil.getDateToString(ProaDate1*1000L, "yyyy-MM-dd HH:mm:ss"));
			viewHolder.tv_Order_Number_processed
					.setText(""+ pcorder.getOrdernum());
			viewHolder.tv_Order_price_processed.setText(""+pcorder.getSum());
		} else if (status == 4) {
			/*取消*/
			viewHolder.ll_cancel.setVisibility(View.VISIBLE);
			// Status 4 fills the cancelled block, labelled 已取消, with the same name, time, number
			// and sum fields as status 1.
			Glide.with(context)
			.load(pcorder.getLogo())
			.into(viewHolder.pcbusiness_head_cancel);
			viewHolder.pctv_title_name_cancel.setText(pcorder.getName());
			viewHolder.pc_state_text_cancel.setText("已取消");
			long ProaDate1 = pcorder.getTime();
			viewHolder.tv_Order_Date_cancel
			.setText(""+DateUtil.getDateToString(ProaDate1*1000L, "yyyy-MM-dd HH:mm:ss"));
			viewHolder.tv_Order_Number_cancel.setText(""+pcorder.getOrdernum());
			viewHolder.tv_Order_price_cancel.setText(""+pcorder.getSum());
		} else if (status == 3) {
			/*待收货*/
			viewHolder.ll_received.setVisibility(View.VISIBLE);
			// Status 3 fills the awaiting-receipt block, labelled 待收货.
			Glide.with(context)
			.load(pcorder.getLogo())
			.into(viewHolder.pcbusiness_head_received);
			viewHolder.pctv_title_name_received.setText(pcorder.getName());
			viewHolder.pc_state_text_received.setText("待收货");
			viewHolder.tv_Order_Number_received.setText(""+pcorder.getOrdernum());
			long ProaDate1 = pcorder.getTime();
			viewHolder.tv_Order_Date_received
			.setText(""+DateUtil.getDateToString(ProaDate1*1000L, "yyyy-MM-dd HH:mm:ss"));
			viewHolder.tv_Order_price_received.setText(""+pcorder.getSum());
		} else if (status == 10) {
			/*完成*/
			viewHolder.ll_finish.setVisibility(View.VISIBLE);
			// Status 10 fills the finished block, labelled 已完成.
			Glide.with(context)
			.load(pcorder.getLogo())
			.into(viewHolder.pcbusiness_head_finish);
			viewHolder.pctv_title_name_finish.setText(pcorder.getName());
			viewHolder.pc_state_text_finish.setText("已完成");
			viewHolder.tv_Order_Number_finish.setText(""+pcorder.getOrdernum());
			long ProaDate1 = pcorder.getTime();
			viewHolder.tv_Order_Date_finish
			.setText(""+DateUtil.getDateToString(ProaDate1*1000L, "yyyy-MM-dd HH:mm:ss"));
			viewHolder.tv_Order_price_finish.setText(""+pcorder.getSum());
		}
		
		// Any other status code, such as 2, reaches here with all four blocks hidden, so the row
		// shows none of them.
		return convertView;
	}

	/**
	 * Holds one set of fields per block. Each block has its own logo, name, label, date, number
	 * and price views, and the cancelled, processing and received blocks also declare a button.
	 */
	class ViewHolder {
		/*取消*/
		LinearLayout ll_cancel;
		ImageView pcbusiness_head_cancel;
		TextView pctv_title_name_cancel,
		pc_state_text_cancel,
		  tv_Order_Date_cancel,
		  tv_Order_Number_cancel,
		   tv_Order_price_cancel;
		 Button btn_cancel_cancel;
		/*完成*/
		LinearLayout ll_finish;
		ImageView pcbusiness_head_finish;
		TextView pctv_title_name_finish,
		pc_state_text_finish,
				tv_Order_Date_finish,
		tv_Order_Number_finish,
		 tv_Order_price_finish ;
		/*处理中*/
		LinearLayout ll_processed;
		ImageView pcbusiness_head_processed;
		TextView pctv_title_name_processed,
		  pc_state_processed,
		   tv_Order_Date_processed,
		   tv_Order_Number_processed,
		    tv_Order_price_processed;
	    Button  btn_cancel_processed;
	    /*待收货*/
	    LinearLayout ll_received;
	    ImageView pcbusiness_head_received;
		TextView pctv_title_name_received,
		  pc_state_text_received,
		   tv_Order_Date_received,
		   tv_Order_Number_received,
		   tv_Order_price_received;
	    Button  btn_cancel_received;
	    
		/**
		 * Every view of all four blocks is found here once, so a bind only sets visibility and
		 * content.
		 */
		public ViewHolder(View convertView) {
			/* 处理中 */
			ll_processed = (LinearLayout) convertView.findViewById(R.id.ll_processed);
			pcbusiness_head_processed = (ImageView) convertView
					.findViewById(R.id.pcbusiness_head_processed);
			pctv_title_name_processed = (TextView) convertView
					.findViewById(R.id.pctv_title_name_processed);
			pc_state_processed = (TextView) convertView
					.findViewById(R.id.pc_state_processed);
			tv_Order_Number_processed = (TextView) convertView
					.findViewById(R.id.tv_Order_Number_processed);
			tv_Order_Date_processed = (TextView) convertView
					.findViewById(R.id.tv_Order_Date_processed);
			tv_Order_price_processed = (TextView) convertView
					.findViewById(R.id.tv_Order_price_processed);
		   btn_cancel_processed = (Button) convertView.findViewById(R.id.btn_cancel_processed);
		   /*已完成*/
		   ll_finish = (LinearLayout) convertView.findViewById(R.id.ll_finish);
		   pcbusiness_head_finish = (ImageView) convertView
					.findViewById(R.id.pcbusiness_head_finish);
		   pctv_title_name_finish = (TextView) convertView
					.findViewById(R.id.pctv_title_name_finish);
		   pc_state_text_finish = (TextView) convertView
					.findViewById(R.id.pc_state_text_finish);
		   tv_Order_Number_finish = (TextView) convertView
					.findViewById(R.id.tv_Order_Number_finish);
		   tv_Order_Date_finish = (TextView) convertView
					.findViewById(R.id.tv_Order_Date_finish);
		   tv_Order_price_finish = (TextView) convertView
					.findViewById(R.id.tv_Order_price_finish);
			   /*取消*/
		   ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
		   pcbusiness_head_cancel = (ImageView) convertView
					.findViewById(R.id.pcbusiness_head_cancel);
		   pctv_title_name_cancel = (TextView) convertView
					.findViewById(R.id.pctv_title_name_cancel);
		   pc_state_text_cancel = (TextView) convertView
					.findViewById(R.id.pc_state_text_cancel);
		   tv_Order_Number_cancel = (TextView) convertView
					.findViewById(R.id.tv_Order_Number_cancel);
		   tv_Order_Date_cancel = (TextView) convertView
					.findViewById(R.id.tv_Order_Date_cancel);
		   tv_Order_price_cancel = (TextView) convertView
					.findViewById(R.id.tv_Order_price_cancel);
		   btn_cancel_cancel = (Button) convertView.findViewById(R.id.btn_cancel_cancel);
		   /*待收货*/
		   ll_received = (LinearLayout) convertView.findViewById(R.id.ll_received);
		   pcbusiness_head_received = (ImageView) convertView
					.findViewById(R.id.pcbusiness_head_received);
		   pctv_title_name_received = (TextView) convertView
					.findViewById(R.id.pctv_title_name_received);
		   pc_state_text_received = (TextView) convertView
					.findViewById(R.id.pc_state_text_received);
		   tv_Order_Number_received = (TextView) convertView
					.findViewById(R.id.tv_Order_Number_received);
		   tv_Order_Date_received = (TextView) convertView
					.findViewById(R.id.tv_Order_Date_received);
		   tv_Order_price_received = (TextView) convertView
					.findViewById(R.id.tv_Order_price_received);
		   btn_cancel_cancel = (Button) convertView.findViewById(R.id.btn_cancel_received);
		}
	}
}
