/*
 * Displays finished bargaining records, one row per FactoryMyBargainBean, with the buyer's name
 * and avatar, goods name and thumbnail, order number, creation time, two prices and quantity.
 * getView reuses a recycled row through the holder in its tag and rewrites each field it shows for
 * the current record. setData only replaces the list reference, and with no list set the count is
 * zero. The Activity is used for inflating rows, for Picasso loading and for the dialog built in
 * the constructor.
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
import com.dratelio.caiyaowang.model.FactoryMyBargainBean;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FactoryMyBargainFinishAdapter extends BaseAdapter {

	private Activity context;
	private List<FactoryMyBargainBean> data;
	private BaseApplication application;
	private MyProcessDialog myProcessDialog;
	private View view;

	public FactoryMyBargainFinishAdapter(Activity context, View view) {
		super();
		this.context = context;
		this.view = view;
		this.application = (BaseApplication) BaseApplication.getInstance();
		this.myProcessDialog = new MyProcessDialog(context);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_mybargain_finish, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FactoryMyBargainBean datas = data.get(position);
		holder.tv_title_name.setText(datas.getUsername());
		// The avatar URL is used as given, at 21dp square, with the drugstore head image shown
		// while loading and on error.
		Picasso.with(context).load(datas.getUserhead()).resize(DisplayUtil.dip2px(context, 21),
				DisplayUtil.dip2px(context, 21)).error(R.mipmap.head_drugstore)
				.placeholder(R.mipmap.head_drugstore).into(holder.business_head);
		holder.medicine_text.setText(datas.getGoods_name());
		// The thumbnail path is prefixed with the server address and all backslashes are removed,
		// so an escaped path such as "\/upload\/a.jpg" becomes "/upload/a.jpg" before Picasso
		// loads it at 85dp.
		String url = "http://203.0.113.10:80" + data.get(position).getThumb();
		String Imgurl = url.replace("\\", "");
		Picasso.with(context).load(Imgurl).resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
				.error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);

		holder.tv_order_number.setText("订单编号：" + datas.getOrder_sn());

		// c_time holds seconds, and multiplying by 1000L gives the milliseconds DateUtil formats,
		// so 1500000000 becomes 1500000000000.
		long long_c_time = datas.getC_time();
		String c_time = DateUtil.getDateToString(long_c_time * 1000L, "yyyy-MM-dd HH:mm:ss");
		holder.tv_order_time.setText("创建时间：" + c_time);

		// When is_agree is 1, talking_price goes on the original-price line and sell_price on the
		// bargain line. Any other value shows sell_price as the original and talking_price as the
		// bargain.
		int is_agree = datas.getIs_agree();
		if (is_agree == 1) {
			holder.tv_price.setText("原价：" + datas.getTalking_price());
			holder.tv_talkprice.setText("议价：" + datas.getSell_price());
		} else {
			holder.tv_price.setText("原价：" + datas.getSell_price());
			holder.tv_talkprice.setText("议价：" + datas.getTalking_price());
		}

		// The quantity is shown with an "x" in front, so a buy_num of 3 reads "x3".
		holder.shop_num.setText("x" + datas.getBuy_num());

		return convertView;
	}

	/**
	 * Each child view is looked up once at inflation, so binds of a recycled row skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView tv_title_name, text_state, medicine_text, tv_order_number, tv_order_time, shop_num, tv_price,
				tv_talkprice;
		ImageView business_head, img_drug;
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
			btn_process = (Button) view.findViewById(R.id.btn_process);
			business_head = (ImageView) view.findViewById(R.id.business_head);
			img_drug = (ImageView) view.findViewById(R.id.img_drug);
		}
	}
}
