/*
 * Binds a list of processed orders to a row layout: order number, creation time, payment mode,
 * status text, images and prices. It also wires each row's confirm button and row tap. The confirm
 * button branches on the order's is_cod value: "0" asks for confirmation and posts a receipt
 * request through affirmOrder, and any other value opens ShowReceipt, which starts
 * RechargeActivity with extras describing the chosen payee. The fields identity, mid, fukuan and
 * from are shared state that dialog and response callbacks write and later intents and requests
 * read, so their values depend on which calls ran earlier. showPayWay, offLine, Code_Build and
 * payMent form a further payment flow driven by identity and the is_cod field.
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
import com.dratelio.caiyaowang.activity.my.RechargeActivity;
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

public class OrderCompletedAdapter extends BaseAdapter {
    private Activity context;
    private List<OrderProcessed> data;
    /**
     * One progress dialog is created per adapter and shown and dismissed around every network
     * request below.
     */
    private MyProcessDialog myProcessDialog;
    private BaseApplication application;
    /**
     * Holds the label from the most recent switchtype call; it is overwritten on every bind, so
     * only the returned value belongs to a given row.
     */
    private String choosefiction="";
    private String is_cod;//订单支付状态 0:线上支付 1：线下支付
    /**
     * mid is filled from the Code_Build response and sent on the seller branch of ShowReceipt;
     * fukuan is set by payMent; identity is 1 or 0 depending on the payee chosen in ShowReceipt
     * and is read by showPayWay and offLine.
     */
    private int mid,from,fukuan,identity;
    /**
     * An Activity rather than a plain Context is required because the adapter starts activities
     * and shows dialogs from row callbacks.
     */
    public OrderCompletedAdapter(Activity context){
        this.context=context;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog=new MyProcessDialog(context);
    }
    /**
     * Keeps the caller's list reference; affirmOrder later removes entries from this same list. It
     * does not call notifyDataSetChanged itself.
     */
    public void setData(List<OrderProcessed> data){
        this.data=data;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data is loaded.
        if(data==null){
            return 0;
        }else {
            return data.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Assumes setData has been called and position is in range; otherwise List.get throws.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids of later rows shift down by one after affirmOrder
        // removes an item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // ViewHolder pattern: views are looked up once when a row is inflated, and reused rows get
        // the cached holder back from the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_completed,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        final OrderProcessed orderProcessed=data.get(position);
        String goods_name=orderProcessed.getGoods_name();
        String goods_spec=orderProcessed.getGoods_spec();
        int status_order=orderProcessed.getStatus_order();
        long c_time=orderProcessed.getC_time();
        String order_sn=orderProcessed.getOrder_sn();
        holder.tv_order_number.setText("订单编号："+order_sn);
        // c_time is multiplied by 1000 before formatting, e.g. 1700 becomes 1700000, and is then
        // rendered with the yyyy-MM-dd HH:mm:ss pattern.
        holder.tv_order_time.setText("创建时间："+DateUtil.getDateToString(c_time*1000,"yyyy-MM-dd HH:mm:ss"));
        String order_state="";
        // Only the exact value "1" shows the cash-on-delivery label; every other value shows the
        // non-COD label. The click handler separately tests for "0", so a value other than "0" or
        // "1" is labelled non-COD here but still goes to ShowReceipt on click.
        if(data.get(position).getIs_cod().equals("1")){
            holder.tv_order_stauts.setText("货到付款");
        }else {
            holder.tv_order_stauts.setText("非货到付款");
        }
        // Status codes not listed here, such as 6 or 11, leave order_state empty. The setText
        // below still runs, so a reused row's old status is cleared rather than kept.
        if(status_order==0){
            order_state="待收货";
        } else if(status_order==1){
            order_state="已取消";
        }else if(status_order==2){
            order_state="退款中";
        }else if(status_order==3){
            order_state="退款成功";
        }else if(status_order==4){
            order_state="退款失败";
        }else if(status_order==5){
            order_state="交易关闭";
        }else if(status_order==10){
            order_state="交易完成";
        }
        // The shop logo is loaded at 21dp square, and the same zanwu image is used as both the
        // loading placeholder and the error fallback.
        holder.shop_num.setText("×"+orderProcessed.getBuy_num());
        //初始化图片框
        Picasso.with(context)
                .load(orderProcessed.getBlogo())
                .resize(DisplayUtil.dip2px(context,21), DisplayUtil.dip2px(context,21))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.business_head);
        //产品批号
        holder.tv_order_pihao.setText("产品批号："+orderProcessed.getOrder_tip());
        //价格
        holder.Direct_price_text.setText(orderProcessed.getPrice());
        //药名
        holder.medicine_text.setText(goods_name);
        //规格
        holder.Specifications_text.setText(goods_spec);
        holder.text_state.setText(order_state);
        //图片
        String Imgmath="http://203.0.113.10:80"+orderProcessed.getThumb();
        Imgmath=Imgmath.replace("\\", "");
        Picasso.with(context)
                .load(Imgmath)
                .resize(DisplayUtil.dip2px(context,85), DisplayUtil.dip2px(context,85))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.img_drug);
        holder.tv_title_name.setText(orderProcessed.getBname());
        holder.text_total_price.setText(""+orderProcessed.getPrice());
        // An is_agree of 0 shows the talking price in the bargain field and the sell price in the
        // main price field; any other value swaps the two.
        if(orderProcessed.getIs_agree()==0){
            holder.text_bargain_price.setText(""+orderProcessed.getTalking_price());
            holder.Direct_price_text.setText(""+orderProcessed.getSell_price());
        }else {
            holder.text_bargain_price.setText(""+orderProcessed.getSell_price());
            holder.Direct_price_text.setText(""+orderProcessed.getTalking_price());
        }
        // switchtype both returns the price label and sets rel_bargain visibility. Its default
        // case leaves visibility untouched, so a reused row keeps whatever state the previous
        // order left.
        String order_classify =switchtype(orderProcessed.getType(),holder.rel_bargain );
        holder.classify_price.setText(order_classify);

        // The listener is reattached on every bind, so it uses this bind's position. It reads
        // data.get(position) at click time rather than the captured orderProcessed.
        holder.btn_conmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with the literal first tolerates a null is_cod, which falls through to
                // ShowReceipt.
                if("0".equals(data.get(position).getIs_cod())){
                    final CustomDialog dialog = new CustomDialog(context);
                    dialog.setTitle("温馨提示");
                    dialog.setContent("确定已收到货物？");
                    dialog.setNegativeButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request is started before the progress dialog is shown; the
                            // response callback dismisses it whether or not the call succeeded.
                            affirmOrder(data.get(position).getOrder_id(),position);
                            myProcessDialog.show();
                            dialog.dismissDialog();
                        }
                    });
                    dialog.showDialog();
                }else{
                    ShowReceipt(data.get(position).getOrder_id(),data.get(position).getPrice(),data.get(position).getIs_cod());
                }
            }
        });

        holder.ll_compted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the goods id and the order type as "buyType", both
                // taken from the order captured at bind time.
                Intent intent=new Intent(context, DrugDetailsActivity.class);
                intent.putExtra("id",orderProcessed.getGood_id());
                intent.putExtra("buyType",orderProcessed.getType());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * 确认收货
     */
    private void affirmOrder(int order_id, final int position) {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("oid", order_id));
        list.add(new Parameter("type", "1"));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/order/done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                // A null or empty result, or a JSON parse failure, produces no message; the
                // progress dialog is still dismissed at the end.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            // Removal relies on the position captured when the listener was set,
                            // which assumes the list has not changed since that bind.
                            data.remove(position);
                            OrderCompletedAdapter.this.notifyDataSetChanged();
                            Intent mIntent = new Intent();
                            // Receivers registered for this action get name "updata" as their cue
                            // to reload.
                            mIntent.setAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.OrderFinishFragment");
                            mIntent.putExtra("name", "updata");
                            context.sendBroadcast(mIntent);
                            Toast.makeText(context.getApplicationContext(), "确认收货成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myProcessDialog.dismiss();
            }
        });
    }
    /**
     * Maps the order type to its price label. For example, type 3 returns the group-purchase label
     * and hides rel_bargain. Types 0 and 2 both show rel_bargain, and unlisted types such as 8
     * return "".
     */
    public String switchtype(int type,View rel_bargain){//订单类型
        switch (type){
            case 0:
                choosefiction="直采价：";
                rel_bargain.setVisibility(View.VISIBLE);
                break;
            case 1://团采价
                choosefiction="团采价：";
                rel_bargain.setVisibility(View.GONE);
                break;
            case 2:
                choosefiction="直采价：";
                rel_bargain.setVisibility(View.VISIBLE);
                break;
            case 3://拼采价
                choosefiction="拼采价：";
                rel_bargain.setVisibility(View.GONE);
                break;
            case 4://急采价
                choosefiction="急采价：";
                rel_bargain.setVisibility(View.GONE);
                break;
            case 5://特采价
                choosefiction="特采价：";
                rel_bargain.setVisibility(View.GONE);

                break;
            case 6://帮采价
                choosefiction="帮采价：";
                rel_bargain.setVisibility(View.GONE);
                break;
            case 7://普采价
                choosefiction="普采价：";
                rel_bargain.setVisibility(View.GONE);
                break;
            case 9:
                choosefiction="零售价：";
                rel_bargain.setVisibility(View.GONE);
                break;
            default:
                choosefiction="";
                break;
        }
        return choosefiction;

    }
    /**
     * 弹出收款方选择
     */
    public void ShowReceipt(int oid,String price,String is_cod) {
        CustomDialog customDialog1 = new CustomDialog(context);
        customDialog1.setTitle("温馨提示");
        customDialog1.setContent("请选择收款方");
        customDialog1.setOkText("平台代收");
        customDialog1.setCancelText("卖家");
        customDialog1.setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   //跳转到选择支付方式
                // identity is stored in the field before the intent is built, so showPayWay and
                // offLine see this choice if they run later.
                identity = 1;
                context.startActivity(new Intent(context, RechargeActivity.class).putExtra("type", 1).putExtra("price", price).putExtra("oid",oid + "").putExtra("from", "1")
                        .putExtra("is_cod",is_cod+"").putExtra("shenfen",identity+"").putExtra("mid",application.getUid()+"").putExtra("fukuan",fukuan+""));
                customDialog1.dismissDialog();
            }
        });
        customDialog1.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//跳转到选择支付方式
                identity = 0;
                context.startActivity(new Intent(context, RechargeActivity.class).putExtra("type", 1).putExtra("price", price).putExtra("oid",oid + "").putExtra("from", "1")
                        .putExtra("is_cod",is_cod+"").putExtra("shenfen",identity+"").putExtra("mid",mid+"").putExtra("fukuan",fukuan+"").putExtra("order","1"));
                customDialog1.dismissDialog();
            }
        });
        customDialog1.showDialog();
    }
    /**
     * Closes the dialog passed in, then opens a receipt-method dialog whose cancel button depends
     * on identity. When identity is 1 it reads "取消" and only closes; any other identity gives
     * "线下确认", which calls offLine. The negative button closes the dialog and calls payMent.
     */
    public void showPayWay(final int oid, String price, final CustomDialog customDialog2){
        customDialog2.dismissDialog();
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle("温馨提示");
        customDialog.setContent("请选择收货方式");
        customDialog.setOkText("线上确认");
        int cancelChoice;
        if (identity == 1){
            customDialog.setCancelText("取消");
            cancelChoice = 0;
        }else {
            customDialog.setCancelText("线下确认");
            cancelChoice = 1;
        }
        // A final copy is needed because the anonymous listener can only capture final locals.
        final int finalCancelChoice = cancelChoice;
        customDialog.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalCancelChoice == 0){
                    customDialog.dismissDialog();
                }else {
                    offLine(oid, customDialog);
                }

            }
        });
        customDialog.setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismissDialog();
                payMent(oid);
            }
        });
        customDialog.showDialog();
    }

    /**
     * 线下确认
     */
    public void offLine(int oid, final CustomDialog customDialog){
        myProcessDialog.show();
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("is_cod", is_cod));
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("oid", oid));
        list.add(new Parameter("from", "1"));
        list.add(new Parameter("pay_get", identity));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/code_build_underpay", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            customDialog.dismissDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * 下单支付
     */
    public void Code_Build(int oid) {
        myProcessDialog.show();
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("oid", oid));
        list.add(new Parameter("type", 1));
        list.add(new Parameter("from", 1));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/code_build", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int i, String s, Exception e) {
                if (!StringUtil.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            jsonObject1.getString("url");
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("params");
                            mid = jsonObject2.getInt("mid");
                            from = jsonObject2.getInt("from");
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                myProcessDialog.dismiss();
            }
        });
    }


    //支付
    public void payMent(int oid) {
        if ("1".equals(is_cod)) {
            fukuan =1;
        } else {
            fukuan = 2;
        }
    }

    /**
     * Caches one row's view references so getView does not repeat findViewById on reused rows.
     */
    class  ViewHolder{
        LinearLayout ll_compted;
        ImageView img_drug,business_head;//获取图片框
        TextView text_state;//订单状态
        TextView medicine_text,shop_num,classify_price,Specifications_text,Direct_price_text,tv_title_name,text_total_price,
                text_bargain_price,tv_order_number,tv_order_time,tv_order_pihao,tv_order_stauts;
        Button btn_conmit;
        RelativeLayout rel_bargain;
        public ViewHolder(View view) {
            ll_compted= (LinearLayout) view.findViewById(R.id.ll_compted);
            img_drug= (ImageView) view.findViewById(R.id.img_drug);
            business_head= (ImageView) view.findViewById(R.id.business_head);
            text_state= (TextView) view.findViewById(R.id.text_state);
            medicine_text= (TextView) view.findViewById(R.id.medicine_text);
            Specifications_text= (TextView) view.findViewById(R.id.Specifications_text);
            Direct_price_text= (TextView) view.findViewById(R.id.Direct_price_text);
            btn_conmit= (Button) view.findViewById(R.id.btn_conmit);
            shop_num= (TextView) view.findViewById(R.id.shop_num);
            tv_title_name= (TextView) view.findViewById(R.id.tv_title_name);
            text_total_price= (TextView) view.findViewById(R.id.text_total_price);
            rel_bargain= (RelativeLayout) view.findViewById(R.id.rel_bargain);
            text_bargain_price= (TextView) view.findViewById(R.id.text_bargain_price);
            classify_price= (TextView) view.findViewById(R.id.classify_price);
            tv_order_number= (TextView) view.findViewById(R.id.tv_order_number);
            tv_order_time= (TextView) view.findViewById(R.id.tv_order_time);
            tv_order_pihao= (TextView) view.findViewById(R.id.tv_order_pihao);
            tv_order_stauts= (TextView) view.findViewById(R.id.tv_order_stauts);
        }
    }

}
