/*
 * Backs a list of medicine rows, each showing a name, a price and an editable quantity that the
 * user changes by typing or with plus and minus buttons. getView binds each row from the
 * PCOrderAllBean at its position. Every quantity change is written straight back into that bean
 * with setNum, so the list handed to setData ends up holding the chosen counts. The flg field and
 * the setText helper stop text written by the adapter itself from being read back by the row's
 * text watcher.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.PCOrderAllBean;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

public class PCAllMedcineAdapter extends BaseAdapter {
	private List<PCOrderAllBean> data;
	private Activity context;
	private String choosefiction;
	private BaseApplication application;
	private MyProcessDialog myProcessDialog;
	/** Set to 1 while the count is written programmatically, so the text watcher ignores it. */
	private int flg = 0;
	public PCAllMedcineAdapter(Activity context, BaseApplication application) {
		this.context = context;
		this.application = application;
		myProcessDialog = new MyProcessDialog(context);
	}

	public void setData(List<PCOrderAllBean> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the layout is inflated and its views looked up only when convertView
		// is null, and later binds reuse the holder kept in the view's tag.
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pcorder_allmedcine, null);
			viewHolder = new ViewHolder();
			viewHolder.et_drug_number = (EditText) convertView
					.findViewById(R.id.et_drug_number);
			viewHolder.tv_drug_price = (TextView) convertView
					.findViewById(R.id.tv_drug_price);
			viewHolder.tv_drug_name = (TextView) convertView
					.findViewById(R.id.tv_drug_name);
			viewHolder.img_add = (ImageView) convertView
					.findViewById(R.id.img_add);
			viewHolder.img_minus = (ImageView) convertView
					.findViewById(R.id.img_minus);
			viewHolder.img_minus = (ImageView) convertView
					.findViewById(R.id.img_minus);
			viewHolder.ll_all = (LinearLayout) convertView
					.findViewById(R.id.ll_all);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = data.get(position).getGoods_name();
	    data.get(position).getStock();
		String price = data.get(position).getCommon_price();

		viewHolder.tv_drug_name.setText(name);
		viewHolder.tv_drug_price.setText(price);
		// Each bind shows the bean's stored num.
		setText(viewHolder.et_drug_number, data.get(position).getNum()+"");
		// Both branches set a colour, so a recycled row never keeps the previous row's shade: even
		// positions are white and odd ones bg_f2.
		if(position % 2 == 0){
			viewHolder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.white));
		}else {
			viewHolder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.bg_f2));
		}
		// The listeners capture this row's EditText and position, and they are set again on every
		// bind, so a recycled row's buttons act on its current bean.
		final EditText et_number = viewHolder.et_drug_number;
		viewHolder.img_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = et_number.getText().toString().trim();
				int number = 0;
				if (StringUtil.isEmpty(num)) {
					number = 0;
				} else {
					number = Integer.parseInt(num);
				}
				// The count stops at 0. With "1" shown, a minus tap stores 0 and shows "0"; a
				// further tap changes nothing.
				if (number > 0) {
					--number;
					data.get(position).setNum(number);
					setText(et_number,data.get(position).getNum()+"");
				}
			}
		});
		viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = et_number.getText().toString().trim();
				int number = 0;
				if (StringUtil.isEmpty(num)) {
					number = 0;
				} else {
					number = Integer.parseInt(num);
				}
				// Plus has no upper bound, and an empty field counts as 0, so the first tap gives
				// 1.
				++number;
				data.get(position).setNum(number);
				setText(et_number,data.get(position).getNum()+"");
			}
		});
		// A recycled EditText still carries the watcher bound to its previous position, which
		// would write edits into that other bean, so that watcher is removed first. The earlier
		// setText call runs while the old watcher is still attached, which is why it goes through
		// the flg guard.
		if (viewHolder.watcher != null) {
			viewHolder.et_drug_number.removeTextChangedListener(viewHolder.watcher);
		}
		viewHolder.watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typed edits pass this check and update the bean; empty text stores 0 while the
				// field stays blank.
				if(flg == 1){
					return ;
				}
				String number = s.toString();
				int num = 0;
				if (StringUtil.isEmpty(number)) {
					num = 0;
				}else{
					num = Integer.parseInt(number);
				}
				data.get(position).setNum(num);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		viewHolder.et_drug_number.addTextChangedListener(viewHolder.watcher);
		return convertView;
	}
	/**
	 * onTextChanged runs synchronously inside EditText.setText, so flg is 1 for just that call and
	 * the watcher returns early. It is reset to 0 right after.
	 */
	private void setText(EditText et,String str){
		flg = 1;
		et.setText(str);
		flg = 0;
	}
	/**
	 * Besides the row's views, holds the watcher currently attached to et_drug_number so that the
	 * next bind can detach it.
	 */
	class ViewHolder {
		TextView tv_drug_name, tv_drug_price;
		EditText et_drug_number;
		ImageView img_add, img_minus;
		LinearLayout ll_all;
		TextWatcher watcher;
	}

}
