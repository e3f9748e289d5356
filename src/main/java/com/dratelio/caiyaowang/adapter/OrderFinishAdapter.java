/*
 * Renders one row per finished order. getView fills a recycled row from an OrderProcessed record,
 * loads the product and business images with Picasso, and picks the price label and bargain-row
 * visibility through switchtype. Each row gets two click handlers: the after-sales button opens a
 * confirmation dialog whose negative button launches ChooseServeActivity with the order's details,
 * and tapping the row body opens DrugDetailsActivity. affirmOrder posts a confirmation request
 * and, on code 200, removes that row, redraws the list and broadcasts an update. setData only
 * stores the list, so the caller triggers the redraw.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.my.ChooseServeActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFinishAdapter extends BaseAdapter {
    private Activity context;
    private List<OrderProcessed> data;
    /**
     * Progress dialog that the confirmation callback in affirmOrder dismisses once a response
     * arrives, whether or not it succeeded.
     */
    private MyProcessDialog myProcessDialog;
    private BaseApplication application;
    /**
     * Holds the label last computed by switchtype; every call overwrites it, so it reflects only
     * the most recently bound row.
     */
    private String choosefiction;

    public OrderFinishAdapter(Activity context, BaseApplication application) {
        this.context = context;
        this.application = application;
        myProcessDialog = new MyProcessDialog(context);
    }

    /**
     * Keeps the caller's list reference without refreshing; getCount treats null as empty, but
     * getItem and getView index it directly.
     */
    public void setData(List<OrderProcessed> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view can be attached before data arrives.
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
        // The id is just the position, so ids shift whenever affirmOrder removes an entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and its views looked up; a recycled row reuses the ViewHolder
        // in its tag, so every field below is set on each bind to replace the previous order's
        // values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_finish, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Captured final so the row-body click listener below refers to this row's order.
        final OrderProcessed orderProcessed = data.get(position);
        String good_name = orderProcessed.getGoods_name();
        String good_spec = orderProcessed.getGoods_spec();
        orderProcessed.getBuy_num();
        int status = orderProcessed.getStatus_order();
        long c_time = orderProcessed.getC_time();
        String order_sn = orderProcessed.getOrder_sn();
        viewHolder.tv_order_number.setText("订单编号：" + order_sn);
        // c_time is in seconds and DateUtil receives milliseconds, so 60 becomes 60000 before
        // formatting.
        viewHolder.tv_order_time.setText("创建时间：" + DateUtil.getDateToString(c_time * 1000, "yyyy-MM-dd HH:mm:ss"));
        viewHolder.tv_pihao.setText("产品批号：" +orderProcessed.getOrder_tip());
        viewHolder.tv_danhao.setText("快递单号：" +orderProcessed.getExpress_num());

        // Status codes map to labels: 0 processing, 1 cancelled, 2 refunding, 3 refund succeeded,
        // 4 refund failed, 5 transaction closed, 10 completed; any other code leaves the label
        // empty.
        String statusStr = "";
        if (status == 0) {
            statusStr = "处理中";
        } else if (status == 1) {
            statusStr = "已取消";
        } else if (status == 2) {
            statusStr = "退款中";
        } else if (status == 3) {
            statusStr = "退款成功";
        } else if (status == 4) {
            statusStr = "退款失败";
        } else if (status == 5) {
            statusStr = "交易关闭";
        } else if (status == 10) {
            statusStr = "已完成";
        }
        // Captured final because the after-sales intent sends it as the from extra.
        final int type = data.get(position).getType();
        String c_thumb = orderProcessed.getThumb();
        // The thumb path is appended to a fixed host and every backslash removed, so an escaped
        // path like \/img\/a.jpg becomes /img/a.jpg.
        c_thumb = "http://203.0.113.10:80" + c_thumb;
        c_thumb = c_thumb.replace("\\", "");
        // The image is resized to 85dp square converted to pixels for this screen's density; the
        // same placeholder shows while loading and on failure.
        Picasso.with(context).load(c_thumb).resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85)).error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);
        // The business logo URL is loaded as given, without the host prefix used for the thumb, at
        // 21dp square.
        Picasso.with(context).load(orderProcessed.getBlogo()).resize(
                DisplayUtil.dip2px(context, 21),
                DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu).into(viewHolder.business_head);

        viewHolder.Direct_price_text.setText(orderProcessed.getPrice() + "");
        viewHolder.text_state.setText(statusStr);
        viewHolder.medicine_text.setText(good_name);
        viewHolder.shop_num.setText("×" + orderProcessed.getBuy_num());
        viewHolder.Specifications_text.setText(good_spec);
        viewHolder.tv_titlt_name.setText(orderProcessed.getBname());
        viewHolder.text_total_price.setText(orderProcessed.getPrice() + "");
        // is_agree 0 shows the sell price as the main price and the talking price in the bargain
        // row; any other value swaps them. Either branch replaces the main price set just above.
        if(orderProcessed.getIs_agree()==0){
            viewHolder.Direct_price_text.setText(orderProcessed.getSell_price()+"" );
            viewHolder.text_bargain_price.setText(orderProcessed.getTalking_price()+"" );
        }else{
            viewHolder.Direct_price_text.setText(orderProcessed.getTalking_price()+"" );
            viewHolder.text_bargain_price.setText(orderProcessed.getSell_price()+"" );
        }
        // For types 0 to 7 and 9, switchtype also sets the bargain row's visibility; type 8 and
        // unknown types leave it as the recycled row had it.
        viewHolder.classify_price.setText(switchtype( type,viewHolder.rel_bargain));

        //申请售后
        viewHolder.btn_conmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click; navigation happens in its negative-button
                // listener, which dismisses the dialog before starting the activity.
                final CustomDialog customDialog = new CustomDialog(context);
                customDialog.setTitle("温馨提示");
                customDialog.setContent("确认申请售后吗？");
                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismissDialog();
                        Intent intent = new Intent(context, ChooseServeActivity.class);
                        // These extras are read from data by position when the button is tapped,
                        // so they reflect the list at that moment, not at bind time; the thumb is
                        // passed without the host prefix.
                        intent.putExtra("image", data.get(position).getThumb());
                        intent.putExtra("name", data.get(position).getGoods_name() + "");
                        intent.putExtra("spec", data.get(position).getGoods_spec() + "");
                        intent.putExtra("price", data.get(position).getPrice() + "");
                        intent.putExtra("from",type+"");
                        intent.putExtra("oid", data.get(position).getOrder_id() + "");
                        intent.putExtra("sid", data.get(position).getBid() + "");
                        // Every order sent from this list carries ordertype 1.
                        intent.putExtra("ordertype","1");
                        intent.putExtra("ordernum", data.get(position).getOrder_sn() + "");
                        context.startActivity(intent);
                    }
                });
                customDialog.showDialog();
            }
        });

        // Tapping the row body opens the product page with the good id and purchase type.
        viewHolder.ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DrugDetailsActivity.class);
                intent.putExtra("id", orderProcessed.getGood_id());
                intent.putExtra("buyType", orderProcessed.getType());
                context.startActivity(intent);
            }
        });

        return convertView;
    }
    //按采购类型返回价格标签，并设置议价区域是否显示
    public  String switchtype( int type ,View view){
        // Types 0 and 2 both give the direct-purchase label and show the bargain row; 1, 3 to 7
        // and 9 give their own labels and hide it; any other value, including 8, returns an empty
        // label. For example type 3 returns the pooled-purchase label and hides the row.
        switch (type) {
            case 0: choosefiction="直采价：";
                view.setVisibility(View.VISIBLE);
                break;
            case 1:
                choosefiction="团采价：";
                view.setVisibility(View.GONE);
                break;
            case 2:
                choosefiction="直采价：";
                view.setVisibility(View.VISIBLE);
                break;

            case 3:
                choosefiction="拼采价：";
                view.setVisibility(View.GONE);
                break;

            case 4:
                choosefiction="急采价：";
                view.setVisibility(View.GONE);
                break;

            case 5:
                choosefiction="特采价：";
                view.setVisibility(View.GONE);
                break;

            case 6:
                choosefiction="帮采价：";
                view.setVisibility(View.GONE);
                break;

            case 7:
                choosefiction="普采价：";
                view.setVisibility(View.GONE);
                break;

            case 9:
                choosefiction="零售价：";
                view.setVisibility(View.GONE);
                break;
            default:
                choosefiction="";
                break;

        }
        return choosefiction;
    }

    /**
     * 请求网络确认订单
     *
     * @param oid
     * @param position
     */
    private void affirmOrder(int oid, final int position) {
        // Sends the user's token, the order id and a fixed type of 3 as parameters; the result
        // arrives in the listener below.
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("oid", oid));
        params.add(new Parameter("type", 3));
        String url = "http://api.example:81/api/order/done";
        HttpManager manager = HttpManager.getInstance();
        manager.post(params, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestType, String result, Exception error) {
                // An empty result skips parsing, but the dialog is still dismissed below.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        // On code 200 the row at the position captured when the request was made
                        // is removed and the list redrawn, then a broadcast with name updata asks
                        // the receiver to refresh; the server's msg is toasted on both paths.
                        if (code == 200) {
                            data.remove(position);
                            notifyDataSetChanged();
                            Intent mIntent = new Intent();
                            mIntent.setAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.OrderFinishFragment");
                            mIntent.putExtra("name", "updata");
                            context.sendBroadcast(mIntent);
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing code or msg key is only logged, and no toast
                        // appears.
                        e.printStackTrace();
                    }
                }
                // Runs after every response, including empty or unparsable ones.
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * Caches the row's view lookups so a recycled row skips findViewById.
     */
    class ViewHolder {
        private LinearLayout ll_finish;
        private TextView tv_titlt_name,text_state,medicine_text,Specifications_text,shop_num,Direct_price_text, text_total_price,classify_price,text_bargain_price,tv_order_number,tv_order_time,tv_danhao,tv_pihao;
        private Button btn_conmit;//申请售后
        private ImageView img_drug,business_head;
        private RelativeLayout rel_bargain;

        public ViewHolder(View view) {
            ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);
            tv_titlt_name = (TextView) view.findViewById(R.id.tv_title_name);
            img_drug = (ImageView) view.findViewById(R.id.img_drug);
            business_head = (ImageView) view.findViewById(R.id.business_head);
            text_state = (TextView) view.findViewById(R.id.text_state);
            medicine_text = (TextView) view.findViewById(R.id.medicine_text);
            Specifications_text = (TextView) view.findViewById(R.id.Specifications_text);
            shop_num = (TextView) view.findViewById(R.id.shop_num);
            btn_conmit = (Button) view.findViewById(R.id.btn_conmit);
            Direct_price_text= (TextView) view.findViewById(R.id.Direct_price_text);
            text_total_price= (TextView) view.findViewById(R.id.text_total_price);
            classify_price= (TextView) view.findViewById(R.id.classify_price);
            rel_bargain= (RelativeLayout) view.findViewById(R.id.rel_bargain);
            text_bargain_price= (TextView) view.findViewById(R.id.text_bargain_price);
            tv_order_number= (TextView) view.findViewById(R.id.tv_order_number);
            tv_order_time= (TextView) view.findViewById(R.id.tv_order_time);
            tv_danhao= (TextView) view.findViewById(R.id.tv_danhao);
            tv_pihao= (TextView) view.findViewById(R.id.tv_pihao);
        }
    }
}
