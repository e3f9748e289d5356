/*
 * A list adapter for orders still in progress that binds each PCOrderBean to a row from
 * item_pcorder_processed and hides the cancel and confirm buttons once pay_status is 10. Cancel
 * leads through a CustomDialog to affirmOrder with type 2, which on a 200 reply removes the row
 * and broadcasts an "updata" intent. Confirm fires Code_Build and checkOrder one after the other
 * without waiting. Code_Build stores mid and from in fields, and checkOrder on success dims the
 * window and shows the QR popup, whose long-click opens RechargeActivity with the stored mid. All
 * requests share one progress dialog, which each callback dismisses when it finishes.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.RechargeActivity;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.popupwindow.QRcodePopupWindow;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.StringUtils;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理中
 */
public class PCOrderProcessedAdapter extends BaseAdapter {
	private Activity context;
	private BaseApplication application;
	private View view;
	private List<PCOrderBean> data;
	//二维码
	private QRcodePopupWindow qRcodePopupWindow;
	private MyProcessDialog myProcessDialog;
	/**
	 * Written by Code_Build's callback and read only when the QR popup is long-clicked, so it
	 * holds whatever value the last successful Code_Build reply stored.
	 */
	private int mid;
	private int from;
	private int payment;

	/**
	 * 处理中
	 * @param mContext
	 * @param view
	 */
	public PCOrderProcessedAdapter(Activity mContext, View view) {
		context=mContext;
		this.view=view;
		// Gets the application through the static instance, where the finished-order adapter
		// receives it as a constructor argument.
		application=(BaseApplication) BaseApplication.getInstance();
		myProcessDialog=new MyProcessDialog(context);
		qRcodePopupWindow=new QRcodePopupWindow(context);
	}
	
	public void setData(List<PCOrderBean> mData){
		data=mData;
	}
	@Override
	public int getCount() {
		if (data == null) {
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
	public View getView(final int position, View view1, ViewGroup viewGroup) {
		PCOrderProcessedAdapter.ViewHolder mHolder;
		if (view1 == null) {
			view1 = LayoutInflater.from(context).inflate(R.layout.item_pcorder_processed, null);
			mHolder = new PCOrderProcessedAdapter.ViewHolder(view1);
			view1.setTag(mHolder);
		} else {
			mHolder = (PCOrderProcessedAdapter.ViewHolder) view1.getTag();
		}
		PCOrderBean pcOrderBean = data.get(position);
		// Both branches are needed because rows are recycled: a row reused for an unpaid order
		// must show the buttons again after a paid order hid them.
		if (pcOrderBean.getPay_status()==10){
			mHolder.btn_commit.setVisibility(View.GONE);
			mHolder.btn_cancel.setVisibility(View.GONE);
		}else {
			mHolder.btn_commit.setVisibility(View.VISIBLE);
			mHolder.btn_cancel.setVisibility(View.VISIBLE);
		}
		//当前状态 1是处理中 3是待收货
		int status=pcOrderBean.getStatus();
		mHolder.pc_state_text.setText(switchState(status));
		mHolder.pctv_title_name_processed.setText(pcOrderBean.getName());
		// Multiplying by 1000L makes the product a long, so a seconds timestamp is scaled to
		// milliseconds without int overflow.
		mHolder.tv_Order_Date.setText(DateUtil.getDateToString(data.get(position).getTime() * 1000L,"yyyy-MM-dd HH:mm:ss"));
		mHolder.tv_Order_Number.setText(pcOrderBean.getOrdernum());
		mHolder.tv_Order_price.setText(pcOrderBean.getSum());
		Picasso.with(context).load(pcOrderBean.getLogo()).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(mHolder.pcbusiness_head_processed);
		mHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog=new CustomDialog(context);
				dialog.setTitle("温馨提示");
				dialog.setContent("确定取消订单吗？");
				dialog.setNegativeButtonListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						//id订单id，position订单列表下标，2取消订单
						affirmOrder(data.get(position).getId(),position,2);
						myProcessDialog.show();
						dialog.dismissDialog();
					}
				});
				dialog.showDialog();
			}
		});
		// A final copy of the holder, because mHolder is assigned in two branches and so cannot be
		// captured by the nested listener.
		final ViewHolder finalMHolder = mHolder;
		mHolder.btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CustomDialog dialog = new CustomDialog(context);
				dialog.setTitle("温馨提示");
				dialog.setContent("是否确认订单？");
				dialog.setNegativeButtonListener(new View.OnClickListener() {
					public void onClick(View view) {
						//id订单id，提示框，订单金额，二维码布局位置
						Code_Build(data.get(position).getId());
						checkOrder(data.get(position).getId(),dialog,data.get(position).getSum(), finalMHolder.line_details);
					}
				});
				dialog.showDialog();
			}
		});
		mHolder.line_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(context,OrdinaryDetailActivity.class);
				intent.putExtra("id",data.get(position).getId());
				context.startActivity(intent);
			}
		});
		mHolder.btn_shenqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		mHolder.btn_payfor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		return view1;
	}

	/**
	 * 取消订单
	 * @param id
	 * @param position
	 * @param type
	 */
	private void affirmOrder(int id, final int position, final int type) {
		List<Parameter> list=new ArrayList<>();
		list.add(new Parameter("token",application.getToken()));
		list.add(new Parameter("id",id));
		list.add(new Parameter("type",type));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/order/commondone", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int i,String s,Exception e){
				if(!StringUtil.isEmpty(s)){
					try{
						JSONObject object=new JSONObject(s);
						int code = object.getInt("code");
						String msg=object.getString("msg");
						if (code==200){
							// Removes by the index captured when the row was bound, then refreshes
							// so the remaining rows move up.
							data.remove(position);
							notifyDataSetChanged();
							//订单状态改变
							Intent intent = new Intent();
							intent.setAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.PCOrderFinishFragment");
							intent.putExtra("name", "updata");
							context.sendBroadcast(intent);
							Toast.makeText(context.getApplicationContext(),"取消订单成功",Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
						}
					}catch (JSONException e1){
						e1.printStackTrace();
						Toast.makeText(context.getApplicationContext(),"取消订单失败",Toast.LENGTH_SHORT).show();
					}

				}else {
					Toast.makeText(context.getApplicationContext(),"取消订单失败",Toast.LENGTH_SHORT).show();
				}
				// Closes the progress dialog after every branch, including an empty reply and
				// unparseable JSON.
				myProcessDialog.dismiss();
			}
		});
	}

	/**检查订单
	 * @param orderId 订单id
	 * @param customDialog 提示框
	 * @param price 金额
	 * @param view 二维码布局位置
	 */
	private void checkOrder(final int orderId, final CustomDialog customDialog, final String price, final View view) {
		List<Parameter> list=new ArrayList<>();
		list.add(new Parameter("token",application.getToken()));
		list.add(new Parameter("oid",orderId));
		list.add(new Parameter("from",2));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/order_goods_check", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int i,String s,Exception e){
				if(!StringUtil.isEmpty(s)){
					try{
						JSONObject object=new JSONObject(s);
						int code = object.getInt("code");
						String msg=object.getString("msg");
						if (code==200){
							int oid=orderId;
							//进行支付
							final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
							// Dims the whole window behind the popup by lowering its alpha to 0.4.
							lp.alpha = 0.4f;
							context.getWindow().setAttributes(lp);
							qRcodePopupWindow.setData(oid,2);
							qRcodePopupWindow.setClippingEnabled(false);
							// The progress dialog is closed before the popup appears so that it
							// does not sit on top of the QR code.
							myProcessDialog.dismiss();
							//在窗口中间显示二维码
							qRcodePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
							qRcodePopupWindow.setOnItemClickListener(new QRcodePopupWindow.OnItemClickListener() {
								@Override
								public void onLongClick() {
									qRcodePopupWindow.dismiss();
									// Passes the price, order id and mid as strings along with
									// fixed flags, so the recharge screen receives mid as text
									// built from the field's current value.
									context.startActivity(new Intent(context, RechargeActivity.class).putExtra("type",1).putExtra("price",price).putExtra("oid",""+orderId).putExtra("from","2").putExtra("is_cod","2").putExtra("shenfen","1").putExtra("mid",""+mid).putExtra("fukuan","2").putExtra("order","2"));
								}
							});
						}else {
							Toast.makeText(context.getApplicationContext(), "错误", Toast.LENGTH_SHORT).show();
						}
						// The confirmation dialog stays open until this reply arrives and is then
						// closed in every branch.
						customDialog.dismissDialog();
					}catch (JSONException e1){
						e1.printStackTrace();
						Toast.makeText(context.getApplicationContext(), "错误", Toast.LENGTH_SHORT).show();
						customDialog.dismissDialog();
					}
				}else {
					Toast.makeText(context.getApplicationContext(), "错误", Toast.LENGTH_SHORT).show();
					customDialog.dismissDialog();
				}
				myProcessDialog.dismiss();
			}
		});
	}

	/**生成支付码，获取mid和from
	 * @param id
	 */
	public void Code_Build(int id){
		myProcessDialog.show();
		List<Parameter> list=new ArrayList<>();
		list.add(new Parameter("token",application.getToken()));
		list.add(new Parameter("oid",id));
		list.add(new Parameter("type",1));
		list.add(new Parameter("from",1));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/code_build", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int i,String s,Exception e){
				if(!StringUtil.isEmpty(s)){
					try{
						JSONObject object=new JSONObject(s);
						int code = object.getInt("code");
						String msg=object.getString("msg");
						if (code==200){
							//订单支付
							JSONObject object1=object.getJSONObject("data");
							String url=object1.getString("url");
							JSONObject object2=object1.getJSONObject("params");
							mid=object2.getInt("mid");
							from=object2.getInt("from");
						}
					}catch (JSONException e1){
						e1.printStackTrace();
					}
				}
				myProcessDialog.dismiss();
			}
		});
	}

	/**改变支付方式
	 * @param isCod 支付方式
	 * @param oid 订单id
	 * @param customDialog 提示框
	 */
	public void ChangePayment(int isCod,int oid, final CustomDialog customDialog){
		myProcessDialog.show();
		List<Parameter> list=new ArrayList<>();
		list.add(new Parameter("token",application.getToken()));
		list.add(new Parameter("oid",oid));
		list.add(new Parameter("is_cod",isCod));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/order/select_way", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int i,String s,Exception e){
				if(!StringUtils.isEmpty(s)){
					try{
						JSONObject object=new JSONObject(s);
						int code = object.getInt("code");
						String msg=object.getString("msg");
						if (code==200){
							Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							customDialog.dismissDialog();
						}
					}catch (JSONException e1){
						e1.printStackTrace();
						customDialog.dismissDialog();
					}
				}
				myProcessDialog.dismiss();
			}
		});
	}
	/**
	 * Caches the row's views once per inflated row so rebinding does not search the layout again.
	 */
	class ViewHolder{
		ImageView pcbusiness_head_processed;
		Button btn_cancel,btn_commit,btn_shenqing,btn_payfor;
		TextView pctv_title_name_processed,pc_state_text,tv_Order_Number,tv_Order_Date,tv_Order_price;
		LinearLayout line_details;
		public ViewHolder(View view){
			pcbusiness_head_processed=view.findViewById(R.id.pcbusiness_head_processed);
			pctv_title_name_processed=view.findViewById(R.id.pctv_title_name_processed);
			pc_state_text=view.findViewById(R.id.pc_state_text);
			tv_Order_Number=view.findViewById(R.id.tv_Order_Number);
			tv_Order_Date=view.findViewById(R.id.tv_Order_Date);
			tv_Order_price=view.findViewById(R.id.tv_Order_price);
			btn_cancel=view.findViewById(R.id.btn_cancel);
			btn_commit=view.findViewById(R.id.btn_commit);
			line_details=view.findViewById(R.id.line_details);
			btn_shenqing=view.findViewById(R.id.btn_shenqing);
			btn_payfor=view.findViewById(R.id.btn_payfor);
		}
	}

	/** 当前状态
	 * @param state 1处理中 2退货 3待收货 4取消 10已完成
	 * @return
	 */
	public String switchState(int state) {
		String result = "";
		switch (state) {
			case 1:
				result = "处理中";
				break;
			case 2:
				result = "退货";
				break;
			case 3:
				result = "待收货";
				break;
			case 4:
				result = "取消";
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
