/*
 * Binds a list of order beans to rows of item_order_footprint and lets the user confirm receipt of
 * each order from its row. getView fills a row with the logo, name, formatted time, order number,
 * total and batch text. It also wires the row button to a confirm dialog whose confirm action
 * calls affirmOrder. affirmOrder posts the order id with the stored token. On a 200 reply it
 * removes that row from the shared data list, refreshes the list and sends a broadcast so another
 * screen can reload. One progress dialog is shared by all rows: it is shown when a confirmation is
 * sent and dismissed at the end of the response callback.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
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

public class PCOrderReceivedAdapter extends BaseAdapter {
    private Activity context;
    private List<PCOrderBean> data;
    private BaseApplication application;
    /**
     * Shared by every row, so only one confirmation's progress is shown at a time; the response
     * callback dismisses it.
     */
    MyProcessDialog myProcessDialog;
    public PCOrderReceivedAdapter(Activity context) {
        this.context = context;
        // The application singleton supplies the token sent with each confirmation.
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
    }

    /**
     * Stores the caller's list itself, so rows removed in affirmOrder disappear from the caller's
     * list too; the caller must call notifyDataSetChanged after replacing it.
     */
    public void setData(List<PCOrderBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Before setData is called the list shows no rows instead of failing.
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
        // Row ids are positions, so they shift when affirmOrder removes a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches views only for a new row; a recycled row reuses the ViewHolder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_footprint, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PCOrderBean order = data.get(position);
        // The logo is scaled to a 21dp square, and the zanwu image shows while loading and when
        // loading fails.
        Picasso.with(context).load(order.getLogo()).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.pcbusiness_head_processed);
        holder.pctv_title_name_processed.setText(order.getName());
        // The time is turned into a string so timedate can parse it as seconds since the epoch.
        holder.tv_Order_Date.setText(timedate(order.getTime()+""));
        holder.tv_Order_Number.setText(order.getOrdernum()+"");
        holder.text4.setText("合计："+order.getSum());
        holder.text3.setText("产品批号："+order.getOrder_tip());
        application.getLevel();
        // The listener is replaced on every bind, so a recycled row acts on its current position
        // and not on the one it first showed.
        holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDialog customDialog = new CustomDialog(context);
                customDialog.setTitle("温馨提示");
                customDialog.setContent("确定收货吗？");
                // The negative button is the one wired to the confirm action here.
                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured at bind time, which is also the index
                        // affirmOrder removes on success.
                        affirmOrder(data.get(position).getId(),position);
                        myProcessDialog.show();
                        customDialog.dismissDialog();

                    }
                });
                customDialog.showDialog();
            }
        });
        return convertView;
    }
    /**
     * Holds the looked-up child views of one row, stored in the row's tag so findViewById runs
     * once per inflated row.
     */
    class ViewHolder {
        ImageView pcbusiness_head_processed ;
        TextView pctv_title_name_processed ,tv_Order_Number,tv_Order_Date,text4,text3;
        TextView pc_state_text ;   // 主订单状态
        Button btn_cancel;
        public ViewHolder(View view) {
            pcbusiness_head_processed = (ImageView) view.findViewById(R.id.pcbusiness_head_processed);
            pctv_title_name_processed = (TextView)view.findViewById(R.id.pctv_title_name_processed);
            tv_Order_Number = (TextView)view.findViewById(R.id.tv_Order_Number);
            tv_Order_Date = (TextView)view.findViewById(R.id.tv_Order_Date);
            text4 = (TextView)view.findViewById(R.id.text4);
            btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
            text3 = (TextView)view.findViewById(R.id.text3);
        }
    }
    /**
     * Maps an order status code to its label, for example 3 gives "待收货"; any code not listed
     * returns an empty string.
     */
    public  String switchtype(int order_type) {
        String vawlue = "" ;
        switch (order_type) {
            case 1:
                vawlue = "处理中";
                break;
            case 10:
                vawlue = "已完成";
                break;
            case 3:
                vawlue = "待收货";
                break;
            case 4:
                vawlue = "已取消";
                break;
            case 2:
                vawlue = "退货";
                break;
        }
        return vawlue;
    }
    public static String timedate(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        @SuppressWarnings("unused")
        long lcc = Long.valueOf(time);
        // The value must be a decimal whole number within int range, or parsing throws
        // NumberFormatException.
        int i = Integer.parseInt(time);
        // Multiplying by 1000L promotes the result to long before scaling, so 1500000000 seconds
        // becomes 1500000000000 ms without int overflow; the date is formatted in the device's
        // default time zone.
        return sdr.format(new Date(i * 1000L));
    }

    /**
     * 确认订单
     */
    private void affirmOrder(int id, final int position) {
        // The request carries the token, the order id and type "1".
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token",application.getToken()));
        list.add(new Parameter("id",id));
        list.add(new Parameter("type","1"));
        HttpManager.getInstance().post(list, "http://api.shop.example:81/api/order/commondone", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int reqType, String result, Exception error) {
                // An empty reply counts as failure and shows the generic retry message.
                if (!StringUtil.isEmpty(result)){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("msg");
                        // Only code 200 counts as success; any other code shows the server's msg
                        // text.
                        if (code == 200) {
                            // Removes by index through the int overload of remove, not by object.
                            data.remove(position);
                            notifyDataSetChanged();
                            Intent intent = new Intent();
                            // Receivers registered for this action with the name extra "updata"
                            // are told to reload their order lists.
                            intent.setAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.PCOrderFragment");
                            intent.putExtra("name", "updata");
                            context.sendBroadcast(intent);
                            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context.getApplicationContext(), "申请失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "申请失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                // Runs after success, failure and parse errors alike, so the progress dialog shown
                // on confirm is closed.
                myProcessDialog.dismiss();
            }
        });
    }

}
