/*
 * A list adapter for completed orders that binds each PCOrderBean in the list given to setData to
 * a row inflated from item_pcorder_finish, showing logo, name, status label, formatted time, order
 * number, sum and express number. In each row the button opens a confirmation CustomDialog, whose
 * negative-button listener calls affirmOrder and shows the shared progress dialog, and a tap on
 * the row opens OrdinaryDetailActivity with the order id. On a 200 reply, affirmOrder removes the
 * row from the shared list, refreshes the list and broadcasts an "updata" intent so another order
 * screen can reload.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成
 */
public class PCOrderFinishAdapter extends BaseAdapter{
	/**
	 * Kept as an Activity rather than a plain Context because the row clicks call startActivity
	 * and the request callback sends a broadcast through it.
	 */
	private Activity context;
	private BaseApplication application;
	/**
	 * Holds the caller's list itself, not a copy, so the remove in affirmOrder also shrinks the
	 * list the caller holds.
	 */
	private List<PCOrderBean> data;
	private MyProcessDialog myProcessDialog;

	/**
	 * One progress dialog is created here and shared by every row's request.
	 */
	public PCOrderFinishAdapter(Activity mContext, BaseApplication application2) {
		context=mContext;
		myProcessDialog=new MyProcessDialog(context);
		application=application2;
	}

	/**
	 * Only stores the reference and does not refresh the list, so the caller must trigger the
	 * refresh itself.
	 */
	public void setData(List<PCOrderBean> mData){
		data=mData;
	}
	@Override
	public int getCount() {
		// Before setData is called the list is null, and the adapter then reports zero rows
		// instead of failing.
		if (data == null){
			return 0;
		}
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once per
		// inflated row.
		if (view==null){
			view=LayoutInflater.from(context).inflate(R.layout.item_pcorder_finish,null);
			mHolder=new ViewHolder(view);
			view.setTag(mHolder);
		}else {
			mHolder=(ViewHolder) view.getTag();
		}
		PCOrderBean pcOrderBean = data.get(position);
		String name=pcOrderBean.getName();
		String ordernum = pcOrderBean.getOrdernum();
		int status=pcOrderBean.getStatus();
		// The logo is scaled to a 21dp square, and the zanwu image shows while it loads and if
		// loading fails.
		Picasso.with(context).load(pcOrderBean.getLogo()).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(mHolder.pcbusiness_head_processed);
		mHolder.pctv_title_name_processed.setText(name);
		// Status codes without a case in switchtype come back as an empty string, so the label is
		// blank.
		mHolder.pc_state_text.setText(switchtype(status)+"");
		// The time is turned into a string only so that timedate can parse it back as seconds.
		mHolder.tv_Order_Date.setText(timedate(pcOrderBean.getTime()+""));
		mHolder.tv_Order_Number.setText(pcOrderBean.getOrdernum()+"");
		mHolder.tv_Order_price.setText(pcOrderBean.getSum()+"");
		mHolder.tv_dh3.setText("快递单号："+pcOrderBean.getExpress_num());
		//申请售后
		mHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog=new CustomDialog(context);
				dialog.setTitle("温馨提示");
				dialog.setContent("确定申请售后吗？");
				dialog.setNegativeButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//id是订单id position是订单列表的位置
						affirmOrder(data.get(position).getId(),position);
						myProcessDialog.show();
						dialog.dismissDialog();
					}
				});
				dialog.showDialog();
			}
		});
		//跳转订单详情
		mHolder.ll_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//订单id
				Intent intent=new Intent(context, OrdinaryDetailActivity.class);
				intent.putExtra("id",data.get(position).getId());
				context.startActivity(intent);
			}
		});
		return view;
	}
	/**申请售后
	 * @param id
	 * @param position
	 */
	private void affirmOrder(int id, final int position) {
		List<Parameter> list=new ArrayList<>();
		list.add(new Parameter("token",application.getToken()));
		list.add(new Parameter("id",id));
		list.add(new Parameter("type","3"));
		// Sends the order id with type "3" to the order endpoint, and the reply is handled in the
		// callback below.
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/order/commondone", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int i,String s,Exception e){
				if(!StringUtil.isEmpty(s)){
					try{
						JSONObject object=new JSONObject(s);
						int code = object.getInt("code");
						String msg=object.getString("msg");
						if (code==200){
							// Uses the position captured at bind time, so it removes whatever row
							// sits at that index when the reply arrives.
							data.remove(position);
							notifyDataSetChanged();
							Intent intent = new Intent();
							// The broadcast with extra name "updata" lets a receiver for this
							// action reload its own order list.
							intent.setAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.PCOrderFragment");
							intent.putExtra("name", "updata");
							context.sendBroadcast(intent);
							Toast.makeText(context.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
						}
					}catch (JSONException e1){
						e1.printStackTrace();
						Toast.makeText(context.getApplicationContext(),"申请失败，请稍后重试",Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context.getApplicationContext(),"申请失败，请稍后重试",Toast.LENGTH_SHORT).show();
				}
				// Runs after every branch, so the progress dialog shown on confirm is closed
				// whether the request succeeded, failed or returned bad JSON.
				myProcessDialog.dismiss();
			}
		});
	}

	/**时间戳
	 * @param time 获取到的时间戳（秒）
	 * @return 格式化后的时间
	 */
	public static String timedate(String time){
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lcc_time = Long.valueOf(time);
		int i = Integer.parseInt(time);
		return sdr.format(new Date(i * 1000L));
	}
	class ViewHolder{
		ImageView pcbusiness_head_processed;
		TextView pctv_title_name_processed,pc_state_text,tv_Order_Number,tv_Order_Date,tv_Order_price,tv_dh3;
		Button btn_cancel;
		LinearLayout ll_all;
		public ViewHolder(View view){
			pcbusiness_head_processed=view.findViewById(R.id.pcbusiness_head_processed);
			pctv_title_name_processed=view.findViewById(R.id.pctv_title_name_processed);
			pc_state_text=view.findViewById(R.id.pc_state_text);
			tv_Order_Number=view.findViewById(R.id.tv_Order_Number);
			tv_Order_Date=view.findViewById(R.id.tv_Order_Date);
			tv_Order_price=view.findViewById(R.id.tv_Order_price);
			btn_cancel=view.findViewById(R.id.btn_cancel);
			ll_all=view.findViewById(R.id.ll_all);
			tv_dh3=view.findViewById(R.id.tv_dh3);
		}
	}
	/**
	 * Maps status codes 1, 2, 3, 4 and 10 to their labels, and any other code gives an empty
	 * string.
	 */
	public  String switchtype(int type) {
		String result = "";
		switch (type) {
			case 1:
				result = "处理中";
				break;
			case 2:
				result = "退换货";
				break;
			case 3:
				result = "待收货";
				break;
			case 4:
				result = "已取消";
				break;
			case 10:
				result = "已完成";
				break;
			default:
				break;
		}
		return result;
	}
}
