/*
 * Displays bargaining records that are still in progress, with the same row content as the
 * finished list plus a process button on each row. getView reuses recycled rows through the holder
 * in their tag and rewrites every shown field, and the button listener, for the current record.
 * The button opens a FactoryBargainingPopwindow for that record, dims the host Activity's window
 * and centres the popup over the view given to the constructor. setData only swaps the list
 * reference, and with no list the count is zero.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactoryMyBargainBean;
import com.dratelio.caiyaowang.popupwindow.BargainingPop;
import com.dratelio.caiyaowang.popupwindow.FactoryBargainingPopwindow;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FactoryMyBargainProcessingAdapter extends BaseAdapter {

	private Activity context;
	private List<FactoryMyBargainBean> data;
	private BaseApplication application;
	private MyProcessDialog myProcessDialog;
	private View view;
	private BargainingPop bargainingPop;

	/**
	 * The view argument is kept as the anchor the popup is shown against. The Activity supplies
	 * both the window that gets dimmed and the context for inflating rows and loading images.
	 */
	public FactoryMyBargainProcessingAdapter(Activity context, View view) {
		super();
		this.context = context;
		this.view = view;
		this.application = (BaseApplication) BaseApplication.getInstance();
		this.myProcessDialog = new MyProcessDialog(context);
		this.bargainingPop = new BargainingPop(context);
	}

	public void setData(List<FactoryMyBargainBean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_mybargain_processing, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// It is final so the button listener created below captures the record of this bind, not
		// whatever record the recycled row shows later.
		final FactoryMyBargainBean datas = data.get(position);
		holder.tv_title_name.setText(datas.getUsername());
		Picasso.with(context).load(datas.getUserhead()).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.head_drugstore)
				.placeholder(R.mipmap.head_drugstore).into(holder.business_head);
		holder.medicine_text.setText(datas.getGoods_name());
		// The thumbnail URL is the server prefix plus the stored path with every backslash
		// removed, so "\/upload\/a.jpg" loads as "/upload/a.jpg".
		String url = "http://203.0.113.10:80"+data.get(position).getThumb();
		String Imgurl = url.replace("\\", "");
		Picasso.with(context).load(Imgurl)
		.resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85)).error(R.mipmap.zanwu)
				.placeholder(R.mipmap.zanwu).into(holder.img_drug);
		holder.tv_order_number.setText("订单编号：" + datas.getOrder_sn());

		
		
		// The stored time is in seconds and is scaled to milliseconds for DateUtil, so 1500000000
		// becomes 1500000000000.
		long long_c_time = datas.getC_time();
		String c_time =  DateUtil.getDateToString(long_c_time*1000L, "yyyy-MM-dd HH:mm:ss");
		holder.tv_order_time.setText("创建时间：" + c_time);

		int is_agree = datas.getIs_agree();
		datas.getTmp_price();
		// If is_agree is 1, talking_price fills the original-price line and sell_price the bargain
		// line. For any other value the two are placed the other way round.
		if (is_agree == 1) {
			holder.tv_price.setText("原价：" + datas.getTalking_price());
			holder.tv_talkprice.setText("议价：" + datas.getSell_price());
		} else {
			holder.tv_price.setText("原价：" + datas.getSell_price());
			holder.tv_talkprice.setText("议价：" + datas.getTalking_price());
		}

		holder.shop_num.setText("x" + datas.getBuy_num());

		// Setting the listener on every bind replaces the one left from the row's previous record.
		holder.btn_process.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh popup is built on each tap and filled with this row's record. Lowering
				// the window alpha to 0.4 dims the screen behind it, and turning clipping off lets
				// the popup extend past the screen edges.
				FactoryBargainingPopwindow bargainingPop = new FactoryBargainingPopwindow(context);
				WindowManager.LayoutParams params = context.getWindow().getAttributes();
				params.alpha = 0.4f;
				context.getWindow().setAttributes(params);
				bargainingPop.setData(datas);
				bargainingPop.setClippingEnabled(false);
				bargainingPop.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
		});

		return convertView;
	}

	/**
	 * Each child view is looked up once at inflation, so later binds of a recycled row only set
	 * values.
	 */
	class ViewHolder {
		TextView tv_title_name, text_state, medicine_text, tv_order_number, tv_order_time, shop_num, tv_price,tv_talkprice;
		ImageView business_head,img_drug;
		Button btn_process;

		public ViewHolder(View view) {
			tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
			text_state = (TextView) view.findViewById(R.id.text_state);
			medicine_text = (TextView) view.findViewById(R.id.medicine_text);
			tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
			tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
			shop_num = (TextView) view.findViewById(R.id.shop_num);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_talkprice = (TextView) view.findViewById(R.id.tv_talkprice);
			business_head = (ImageView) view.findViewById(R.id.business_head);
			img_drug = (ImageView) view.findViewById(R.id.img_drug);
			btn_process = (Button) view.findViewById(R.id.btn_process);
		}
	}
}
