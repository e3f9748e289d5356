/*
 * Binds a list of OrderProcessed rows into item_order_processed views and wires each row's buttons
 * to order actions: paying, cancelling, switching cash on delivery, requesting a refund,
 * bargaining and showing the seller's bank details. getView splits rows by type: types 0 and 2 get
 * a status label, a bargain popup and a payment switch, while other types only pay or cancel, or
 * request a refund once paid and unshipped. Payment goes through checkOrder, which checks the
 * order with the server and then moves on to payMent, the QR popup or a payee dialog, ending in
 * RechargeActivity. Fields such as payment, fukuan, mid, from, identity, order_staus, order_id and
 * orderProcessed are shared by all rows, so RechargeActivity receives whatever the latest bind,
 * click or server response left in them. Each request posts through HttpManager with the
 * application's token and shows the shared progress dialog while it runs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.my.ChooseServeActivity;
import com.dratelio.caiyaowang.activity.my.RechargeActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.OffLine;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.popupwindow.BargainingPop;
import com.dratelio.caiyaowang.popupwindow.QRcodePopupWindow;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.StringUtils;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.CustomDialog2;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProcessedAdapter extends BaseAdapter {
    /**
     * An Activity rather than a plain Context, because the popups change its window attributes
     * through getWindow().
     */
    private Activity context;
    private List<OrderProcessed> data;// 公共数据
    /**
     * The anchor view that the bargaining and QR popups are shown on, centred.
     */
    private View view;
    private String total_price;
    /**
     * Holds the row most recently bound by getView; listeners that need their own row read
     * data.get(position) or a parameter instead.
     */
    private OrderProcessed orderProcessed;
    /**
     * One progress dialog shared by every request, so overlapping requests show and dismiss the
     * same instance.
     */
    private MyProcessDialog myProcessDialog;
    private BargainingPop bargainingPop;
    private BaseApplication application;
    private setChange mNotiDatafyChanged;
    /**
     * Holder of the latest type 0 or 2 row to be bound; the commit button of those rows passes its
     * ll_processed to checkOrder.
     */
    private ViewHolder finalViewHolder;
    private QRcodePopupWindow qRcodePopupWindow;// 二维码弹窗
    /**
     * payment is 0 for non-cash-on-delivery and 1 for cash on delivery (see payMent); fukuan is
     * set to 1 or 2 by the pay paths; mid and from come from the code_build response; identity is
     * the chosen payee, 1 for the platform and 0 for the seller.
     */
    private int payment, fukuan, mid, from, identity;
    private String price;
    /**
     * order_staus is 1 when a type 0 or 2 row starts payment and 2 for other types; checkOrder and
     * the QR popup branch on it.
     */
    private int order_id, order_staus;

    /**
     * Creates the progress dialog and both popups once per adapter, and every row reuses them; the
     * token for requests is read from the BaseApplication singleton each time a request is built.
     */
    public OrderProcessedAdapter(Activity context, View view) {
        super();
        this.context = context;
        this.view = view;
        this.application = (BaseApplication) BaseApplication.getInstance();
        this.myProcessDialog = new MyProcessDialog(context);
        this.bargainingPop = new BargainingPop(context);
        this.qRcodePopupWindow = new QRcodePopupWindow(context);
    }

    /**
     * Callback contract that a host can register through setNotiDatafyChanged; OnitemChange is
     * handed the shared progress dialog.
     */
    public interface setChange {
        void OnitemChange(MyProcessDialog dialog);

        void CustDalogCancleClick();
    }

    /**
     * Keeps the caller's list reference itself, so the row removal in affirmOrder and the is_cod
     * update in ChangePayment also show up in the caller's list; the caller must call
     * notifyDataSetChanged after setting it.
     */
    public void setData(List<OrderProcessed> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Returns 0 before setData has been called, so the list can be shown with no data.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this expects setData to have been called with a non-null list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Standard view recycling: a new row is inflated only when there is no convertView,
        // otherwise the cached ViewHolder is reused, so every visibility and text set below may
        // carry over from another order.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_order_processed, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Stored in the shared field, which is overwritten on every bind.
        orderProcessed = data.get(position);// 获取当前实体
        String medicineName = orderProcessed.getGoods_name();// 获取当前药品名称
        String Specifications = orderProcessed.getGoods_spec();// 获取当前药品规格
        int state = orderProcessed.getStatus_order();// 获取当前订单状态
        long creatTime = orderProcessed.getC_time();
        String orderNumber = orderProcessed.getOrder_sn();

        viewHolder.tv_order_number.setText("订单编号：" + orderNumber);
        // c_time is in seconds and the formatter takes milliseconds, so 1600 seconds becomes
        // 1600000 ms before formatting.
        viewHolder.tv_order_time.setText("创建时间：" + DateUtil.getDateToString(creatTime * 1000, "yyyy-MM-dd HH:mm:ss"));
        // A refund_id of "0" means no refund has been requested; the label set here is later read
        // back by the apply listener to choose its action.
        if (data.get(position).getRefund_id().equals("0")) {
            viewHolder.btn_apply.setText("申请退款");
            viewHolder.btn_apply.setFocusable(true);
        } else {
            viewHolder.btn_apply.setText("申请中");
            viewHolder.btn_apply.setFocusable(false);
        }
        String stataus_text = "";
        //type 为 0 或 2
        if (data.get(position).getType() == 0 || data.get(position).getType() == 2) {
            viewHolder.bar_pop.setVisibility(View.VISIBLE);
            // Overwritten by each type 0 or 2 row as it is bound, so when clicked it refers to the
            // last such row bound and not necessarily this one.
            finalViewHolder = viewHolder;
            // Shared fields; ShowPayee's fallback branch reads order_id.
            order_id = data.get(position).getOrder_id();
            price = data.get(position).getPrice();
            // Pays a type 0 or 2 order: it works out the price, sets payment from the row's
            // is_cod, then starts Code_Build and checkOrder together.
            viewHolder.btn_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                    String relPrice;
                    // Once a bargain has been agreed (is_agree 1) the talking price is charged,
                    // otherwise the list price.
                    if (data.get(position).getIs_agree() == 1) {
                        relPrice = data.get(position).getTalking_price();
                    } else {
                        relPrice = data.get(position).getPrice();
                    }
                    // is_cod "1" maps to payment 1 (cash on delivery); any other value, null
                    // included, maps to 0.
                    payment = "1".equals(data.get(position).getIs_cod()) ? 1 : 0;
                    // Code_Build and checkOrder run in parallel; mid and from are only filled in
                    // once Code_Build's response arrives, so a RechargeActivity started earlier
                    // gets the previous values.
                    Code_Build(data.get(position).getOrder_id());
                    // Set to 1 before checkOrder so that a success goes to payMent, and the QR
                    // popup's long press later opens the payee dialog.
                    order_staus = 1;
                    checkOrder(data.get(position).getOrder_id(), finalViewHolder.ll_processed, relPrice, order_staus);
                }
            });
            // Captured so the listener reads this row's button label and not the shared
            // finalViewHolder.
            final ViewHolder rowHolder = viewHolder;
            viewHolder.btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label set at bind time stands for the refund state: "申请退款" opens the
                    // refund form, anything else only shows a notice.
                    if (rowHolder.btn_apply.getText().equals("申请退款")) {
                        //申请退款
                        Intent it = new Intent(context, ChooseServeActivity.class);
                        it.putExtra("image", data.get(position).getThumb());
                        it.putExtra("name", data.get(position).getGoods_name());
                        it.putExtra("spec", data.get(position).getGoods_spec());
                        // Same price rule as payment: the talking price when the bargain is
                        // agreed, otherwise the list price.
                        if (data.get(position).getIs_agree() == 1) {
                            it.putExtra("price", "" + data.get(position).getTalking_price());
                        } else {
                            it.putExtra("price", "" + data.get(position).getPrice());
                        }
                        it.putExtra("from", "" + data.get(position).getType());
                        it.putExtra("oid", "" + data.get(position).getOrder_id());
                        it.putExtra("sid", "" + data.get(position).getGood_id());
                        it.putExtra("ordernum", "" + data.get(position).getOrder_sn());
                        // Every extra is sent as a String, numeric ids included, so the receiving
                        // screen must parse them.
                        it.putExtra("ordertype", "2");
                        context.startActivity(it);
                    } else {
                        // A refund is already pending, so only a notice is shown and no request is
                        // sent.
                        final CustomDialog2 customDialog2 = new CustomDialog2(context);
                        customDialog2.setTitle("温馨提示");
                        customDialog2.setContent("您已申请退款了，请耐心等待哦");
                        customDialog2.showDialog();
                    }
                }
            });
            // State maps to the label: 0 processing, 1 cancelled, 2 refunding, 3 refund succeeded,
            // 4 refund failed, 5 closed, 10 completed; other values leave the label empty. Only
            // state 0 changes button visibility.
            if (state == 0) {
                stataus_text = "处理中";
                // status_pay 10 marks the order as paid, so every action is hidden; an unpaid
                // order shows pay, cancel, payment switch and bargain, but not refund.
                if (orderProcessed.getStatus_pay() == 10) {
                    viewHolder.btn_commit.setVisibility(View.GONE);
                    viewHolder.btn_cancel.setVisibility(View.GONE);
                    viewHolder.btn_chnage.setVisibility(View.GONE);
                    viewHolder.bar_pop.setVisibility(View.GONE);
                    viewHolder.btn_apply.setVisibility(View.GONE);
                } else {
                    viewHolder.btn_commit.setVisibility(View.VISIBLE);
                    viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                    viewHolder.btn_chnage.setVisibility(View.VISIBLE);
                    viewHolder.bar_pop.setVisibility(View.VISIBLE);
                    viewHolder.btn_apply.setVisibility(View.GONE);
                    orderProcessed.getIs_agree();
                    orderProcessed.getTmp_price();
                }
            } else if (state == 1) {
                stataus_text = "已取消";
            } else if (state == 2) {
                stataus_text = "退款中";
            } else if (state == 3) {
                stataus_text = "退款成功";
            } else if (state == 4) {
                stataus_text = "退款失败";
            } else if (state == 5) {
                stataus_text = "交易关闭";
            } else if (state == 10) {
                stataus_text = "交易完成";
            }
            //其他 type 类型
        } else {
            // Other types have no bargain popup and no payment switch, and text_state stays empty
            // for them because stataus_text is never set.
            viewHolder.btn_chnage.setVisibility(View.GONE);
            viewHolder.bar_pop.setVisibility(View.GONE);
            // A paid order can only request a refund, and only while status_shipping is 0; once
            // shipped every action is hidden. An unpaid order shows pay and cancel.
            if (orderProcessed.getStatus_pay() == 10) {
                if (data.get(position).getStatus_shipping() == 0) {
                    viewHolder.btn_apply.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btn_apply.setVisibility(View.GONE);
                }
                viewHolder.btn_commit.setVisibility(View.GONE);
                viewHolder.btn_cancel.setVisibility(View.GONE);
                viewHolder.btn_chnage.setVisibility(View.GONE);
            } else {
                viewHolder.btn_commit.setVisibility(View.VISIBLE);
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                viewHolder.btn_apply.setVisibility(View.GONE);
            }

            // Captured so that the listener passes this row's layout to checkOrder.
            final ViewHolder commitHolder = viewHolder;
            viewHolder.btn_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String relPrice;
                    if (data.get(position).getIs_agree() == 1) {
                        relPrice = data.get(position).getTalking_price();
                    } else {
                        relPrice = data.get(position).getPrice();
                    }
                    Code_Build(data.get(position).getOrder_id());
                    // order_staus 2 makes checkOrder open the QR popup directly, and fukuan 2 is
                    // forwarded to RechargeActivity from there.
                    order_staus = 2;
                    fukuan = 2;
                    checkOrder(data.get(position).getOrder_id(), commitHolder.ll_processed, relPrice, order_staus);
                }
            });
            // This path always sends the plain list price and never checks the label, because the
            // button is only visible for paid, unshipped orders.
            viewHolder.btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //申请退款
                    Intent it = new Intent(context, ChooseServeActivity.class);
                    it.putExtra("image", data.get(position).getThumb());
                    it.putExtra("name", data.get(position).getGoods_name());
                    it.putExtra("spec", data.get(position).getGoods_spec());
                    it.putExtra("price", "" + data.get(position).getPrice());
                    it.putExtra("from", "" + data.get(position).getType());
                    it.putExtra("oid", "" + data.get(position).getOrder_id());
                    it.putExtra("sid", "" + data.get(position).getGood_id());
                    it.putExtra("ordernum", "" + data.get(position).getOrder_sn());
                    it.putExtra("ordertype", "2");
                    context.startActivity(it);
                }
            });
        }
        // Fields common to both branches; the quantity shows as "×" followed by buy_num, for
        // example ×3.
        viewHolder.Specifications_text.setText(Specifications);// 规格
        viewHolder.shop_num.setText("×" + orderProcessed.getBuy_num());// 数量
        viewHolder.medicine_text.setText(medicineName);
        //头像
        Picasso.with(context)
                .load(orderProcessed.getBlogo())
                .resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(viewHolder.business_head);
        // Empty for rows that are not type 0 or 2.
        viewHolder.text_state.setText(stataus_text);
        viewHolder.tv_title_name.setText(orderProcessed.getBname());// 名称
        total_price = orderProcessed.getPrice();// 拿到总价钱
        viewHolder.text_total_price.setText("" + data.get(position).getPrice());// 总价
        int type = data.get(position).getType();
        // The label in front of the price depends on the purchase type; see switchtype.
        viewHolder.classify_price.setText(switchtype(type));
        String tmp_price = orderProcessed.getTmp_price();//议价的价格
        // Before agreement the bargain field shows the proposed tmp_price, or the sell price while
        // no proposal exists ("0.00"); after agreement the two fields swap, so the direct price
        // field shows tmp_price.
        if (orderProcessed.getIs_agree() == 0) {
            // A non-numeric comparison: "0" or "0.0" would not match and would be shown as a
            // proposal, and a null tmp_price throws.
            if (tmp_price.equals("0.00")) {
                viewHolder.text_bargain_price.setText("" + orderProcessed.getSell_price());
            } else {
                viewHolder.text_bargain_price.setText("" + tmp_price);
            }

            viewHolder.Direct_price_text.setText("" + orderProcessed.getSell_price());
        } else {
            viewHolder.text_bargain_price.setText("" + orderProcessed.getSell_price());// 议价
            viewHolder.Direct_price_text.setText("" + tmp_price);// 直采
        }
        //goods图片
        String cut = "http://203.0.113.10:80";
        // The thumb is a path on the image host; the full URL is formed by joining the two.
        String img = cut + orderProcessed.getThumb();
        // Removes every backslash, which turns a JSON-escaped path such as "\/img\/a.png" into
        // "/img/a.png".
        img = img.replace("\\", "");
        Picasso.with(context)// 展示图片
                .load(img)
                .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(viewHolder.img_drug);
        // Adds the listeners that do not depend on the type branch.
        click(position, viewHolder, orderProcessed);
        return convertView;
    }

    /**
     * Attaches the bargain, cancel, detail, payment switch and seller bank listeners for one row;
     * position and orderProcessed are captured per row, and the parameter hides the shared field.
     */
    private void click(final int position, ViewHolder viewHolder, final OrderProcessed orderProcessed) {
        // The bargain listener is only attached while the label reads "议价"; otherwise bar_pop
        // keeps whichever listener a recycled row gave it.
        if (viewHolder.tv_bargaining.getText().toString().equals("议价")) {
            viewHolder.bar_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the activity window's alpha to 0.4 so the screen looks dimmed behind
                    // the popup.
                    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                    lp.alpha = 0.4f; //0.0-1.0
                    context.getWindow().setAttributes(lp);
                    // The single shared popup is refilled with this row's order before each
                    // showing.
                    bargainingPop.setData(data.get(position));
                    bargainingPop.setClippingEnabled(false);
                    bargainingPop.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });
        }
        // Asks for confirmation; only the dialog's negative listener goes on to send the cancel
        // request.
        viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog customDialog = new CustomDialog(context);
                customDialog.setTitle("温馨提示");
                customDialog.setContent("确认取消订单？");
                // Cancels the order by its id and passes the bind-time position, which affirmOrder
                // uses to remove the row once the server confirms.
                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        affirmOrder(data.get(position).getOrder_id(), position);
                        customDialog.dismissDialog();
                    }
                });
                customDialog.showDialog();
            }
        });

        // Uses the orderProcessed parameter, not the shared field, so the detail screen opens for
        // this row's goods and type.
        viewHolder.ll_processed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DrugDetailsActivity.class);
                int gid = orderProcessed.getGood_id();
                int gtype = orderProcessed.getType();
                intent.putExtra("id", gid);
                intent.putExtra("buyType", gtype);
                context.startActivity(intent);
            }
        });
        // Lets the user switch between cash on delivery and other payment; each button sends its
        // choice through ChangePayment, which closes the dialog only on success.
        viewHolder.btn_chnage.setOnClickListener(new View.OnClickListener() {//改变付款方式
            @Override
            public void onClick(View v) {
                final CustomDialog customDialog = new CustomDialog(context);
                customDialog.setTitle("温馨提示");
                customDialog.setContent("是否修改付款方式");
                customDialog.setCancelText("货到付款");
                customDialog.setOkText("非货到付款");
                // The negative listener sends is_cod 0, meaning not cash on delivery.
                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payment = 0;
                        ChangePayment(payment, data.get(position).getOrder_id(), customDialog);
                    }
                });
                // The cancel listener sends is_cod 1, meaning cash on delivery.
                customDialog.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payment = 1;
                        ChangePayment(payment, data.get(position).getOrder_id(), customDialog);
                    }
                });
                customDialog.showDialog();
            }
        });
        // Fetches the seller's bank details for this order and shows bank, card number and phone
        // in a dialog that only closes.
        viewHolder.btn_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myProcessDialog.show();
                List<Parameter> params = new ArrayList<>();
                params.add(new Parameter("token", application.getToken()));
                params.add(new Parameter("from", 1));
                params.add(new Parameter("oid", data.get(position).getOrder_id()));
                HttpManager.getInstance().post(params, "http://api.shop.example:81/api/code_build_underpay_bank", 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String response, Exception exception) {
                        if (!StringUtil.isEmpty(response)) {
                            Gson gson = new Gson();
                            // Parsing errors are caught, leaving parsed null, so malformed JSON
                            // does nothing except close the progress dialog.
                            OffLine parsed = null;
                            try {
                                parsed = gson.fromJson(response, OffLine.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            final OffLine info = parsed;
                            // Shows the dialog only for code 200; any other code is ignored
                            // without a message.
                            if (info != null && info.getCode() == 200) {
                                final CustomDialog customDialog = new CustomDialog(context);
                                customDialog.setTitle("温馨提示");
                                customDialog.setContent("开户行信息： " + info.getData().getBank().toString() + "\n"
                                        + "银行卡号： " + info.getData().getBankcard().toString() + "\n"
                                        + "联系电话： " + info.getData().getCall().toString());
                                customDialog.setOkText("确认");
                                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        customDialog.dismissDialog();
                                    }
                                });
                                customDialog.showDialog();
                            }
                        }
                        // Runs whether or not a response arrived, so the progress dialog never
                        // stays open.
                        myProcessDialog.dismiss();
                    }
                });
            }
        });
    }

    //判断订单商家端是否接单
    private void checkOrder(final int oid, final View view, final String relprice, final int ordersta) {
        // Checks with the server whether the order can go ahead with payment; on code 200 a type 0
        // or 2 row (ordersta 1) continues to payMent and others (ordersta 2) go straight to the QR
        // popup, otherwise the server's msg is shown as a toast. Each path closes the progress
        // dialog.
        myProcessDialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("oid", oid));
        params.add(new Parameter("from", 1));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order_goods_check", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception exception) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // The next step runs before the progress dialog is closed, which is why
                        // showPopwindow also closes it itself.
                        if (code == 200) {
                            if (ordersta == 2) {
                                showPopwindow(oid, relprice);
                            } else {
                                payMent(oid, relprice);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                        myProcessDialog.dismiss();
                    } catch (JSONException e) {
                        myProcessDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    myProcessDialog.dismiss();
                }
            }
        });

    }

    // 取消订单
    private void affirmOrder(int orderID, final int position) {
        // Cancels an order on the server; on code 200 it removes the row at the given position,
        // refreshes the list and broadcasts an update, otherwise it shows the server's msg. JSON
        // errors are only logged.
        myProcessDialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("oid", orderID));
        // The type sent with order/done here is "2".
        params.add(new Parameter("type", "2"));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order/done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception exception) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            // Removes by the position captured when the row was bound, so the list
                            // must not have been reordered since.
                            data.remove(position);
                            notifyDataSetChanged();
                            Intent intent = new Intent();
                            // Other screens registered for this action receive "name" = "updata"
                            // as the sign to reload their order lists.
                            intent.setAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.OrderAlreadyFragment");
                            intent.putExtra("name", "updata");
                            context.sendBroadcast(intent);
                            Toast.makeText(context.getApplicationContext(), "取消订单", Toast.LENGTH_SHORT).show();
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
     * Sends the new is_cod value for one order; on code 200 it shows msg, closes the choice dialog
     * and writes the value into the matching rows, so a later commit click reads it as the row's
     * is_cod. A failed code leaves the dialog open.
     */
    public void ChangePayment(final int payment, final int oid, final CustomDialog customDialog) {
        myProcessDialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("oid", oid));
        params.add(new Parameter("is_cod", payment));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order/select_way", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception exception) {
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            customDialog.dismissDialog();
                            // The value is stored as a String ("0" or "1") because the commit
                            // listener compares is_cod with "1".
                            for (OrderProcessed row : data) {
                                if (row.getOrder_id() == oid) {
                                    row.setIs_cod("" + payment);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response also closes the choice dialog, so the user is not
                        // left stuck on it.
                        customDialog.dismissDialog();
                    }
                }
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * Posts an offline payment for an order together with pay_get; on code 200 it closes the given
     * dialog. Any other result only closes the progress dialog.
     */
    public void OffLine(final int oid, int payget, final CustomDialog customDialog) {
        myProcessDialog.show();
        List<Parameter> params = new ArrayList<>();
        // is_cod comes from the shared payment field, as last set by a commit click or the payment
        // switch, not from a parameter.
        params.add(new Parameter("is_cod", payment));
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("oid", oid));
        params.add(new Parameter("from", 1));
        params.add(new Parameter("pay_get", payget));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/code_build_underpay", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception exception) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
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
     * Requests cash-on-delivery handling for an order and shows the server's msg as a toast
     * whatever the code.
     */
    public void Code_build_cod(int oid) {
        myProcessDialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("from", "1"));
        params.add(new Parameter("oid", "" + oid));
        // payment 0 is sent as is_cod "2" and anything else as "1"; payMent only calls this when
        // payment is 1, so that path sends "1".
        if (payment == 0) {
            params.add(new Parameter("is_cod", "2"));
        } else {
            params.add(new Parameter("is_cod", "1"));
        }
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/code_build_cod", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception exception) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myProcessDialog.dismiss();
                    }
                    myProcessDialog.dismiss();
                }
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to build a payment code for an order and, on code 200, stores
     * data.params.mid and data.params.from in the shared fields that the RechargeActivity extras
     * later carry.
     */
    public void Code_Build(int oid) {
        myProcessDialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("oid", oid));
        params.add(new Parameter("type", 1));
        params.add(new Parameter("from", 1));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/code_build", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception exception) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject jsOrder = jsonObject.getJSONObject("data");
                            String url = jsOrder.getString("url");// 获取地址
                            JSONObject para = jsOrder.getJSONObject("params");
                            // A missing data, params or mid key raises JSONException and keeps the
                            // previous values.
                            mid = para.getInt("mid");
                            from = para.getInt("from");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myProcessDialog.dismiss();
            }
        });
    }

    //自定义弹窗
    public void showPopwindow(final int oid, final String relprice) {
        // Dims the activity to alpha 0.4, loads the shared QR popup with the order id and shows it
        // centred on the anchor view.
        WindowManager.LayoutParams lp1 = this.context.getWindow().getAttributes();
        lp1.alpha = 0.4f; //0.0-1.0
        context.getWindow().setAttributes(lp1);
        qRcodePopupWindow.setData(oid, 1);
        qRcodePopupWindow.setClippingEnabled(false);
        // Closes the progress dialog, since checkOrder only closes it after this method returns.
        myProcessDialog.dismiss();
        qRcodePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // A long press on the popup is the way forward: type 0 or 2 orders (order_staus 1) go on
        // to choosing a payee, others open RechargeActivity at once.
        qRcodePopupWindow.setOnItemClickListener(new QRcodePopupWindow.OnItemClickListener() {
            @Override
            public void onLongClick() {
                // order_staus is read when the press happens, so a commit click on another row in
                // between changes the branch.
                if (order_staus == 1) {
                    ShowPayee(qRcodePopupWindow, relprice, oid);
                } else {
                    qRcodePopupWindow.dismiss();
                    // Non-type 0 or 2 orders always pay with is_cod "2" and shenfen "1", and
                    // fukuan is 2 from the commit click.
                    context.startActivity(new Intent(context, RechargeActivity.class)
                            .putExtra("type", 1)
                            .putExtra("price", relprice)
                            .putExtra("oid", "" + oid)
                            .putExtra("from", "1")
                            .putExtra("is_cod", "2").putExtra("shenfen", "1")
                            .putExtra("mid", "" + mid)
                            .putExtra("fukuan", "" + fukuan)
                            .putExtra("order", "1")
                    );
                }
            }
        });
    }

    /**
     * Closes the QR popup and, for order_staus 1, asks who receives the money before opening
     * RechargeActivity with the chosen identity.
     */
    public void ShowPayee(QRcodePopupWindow qRcodePopupWindow, final String relprice, final int oid) {
        qRcodePopupWindow.dismiss();
        // The caller already checked order_staus 1, but the field is read again here, so a change
        // in between leads to the else branch.
        if (order_staus == 1) {
            final CustomDialog customDialog = new CustomDialog(context);
            customDialog.setTitle("温馨提示");
            customDialog.setContent("请选择收款方");
            customDialog.setOkText("平台代收");
            customDialog.setCancelText("卖家");
            // Platform collection: identity 1, plus an extra "fangshi" of "0" that the seller
            // option does not send.
            customDialog.setNegativeButtonListener(new View.OnClickListener() {//平台
                @Override
                public void onClick(View v) {
                    identity = 1;
                    context.startActivity(new Intent(context, RechargeActivity.class)
                            .putExtra("type", 1)
                            .putExtra("price", relprice)
                            .putExtra("oid", "" + oid)
                            .putExtra("from", "1")
                            .putExtra("is_cod", "" + payment)
                            .putExtra("shenfen", "" + identity)//收款方
                            .putExtra("mid", "" + mid)
                            .putExtra("fukuan", "" + fukuan)
                            .putExtra("order", "1").putExtra("fangshi", "0"));
                    customDialog.dismissDialog();
                }
            });
            // Seller collection: identity 0 and otherwise the same extras as the platform option.
            customDialog.setCancelButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    identity = 0;
                    context.startActivity(new Intent(context, RechargeActivity.class)
                            .putExtra("type", 1)
                            .putExtra("price", relprice)
                            .putExtra("oid", "" + oid)
                            .putExtra("from", "1")
                            .putExtra("is_cod", "" + payment)
                            .putExtra("shenfen", "" + identity)
                            .putExtra("mid", "" + mid)
                            .putExtra("fukuan", "" + fukuan)
                            .putExtra("order", "1"));
                    customDialog.dismissDialog();
                }
            });
            customDialog.showDialog();
        } else {
            // This branch uses the shared order_id of the last type 0 or 2 row bound, not the oid
            // parameter, and sends no fukuan.
            context.startActivity(new Intent(context, RechargeActivity.class)
                    .putExtra("type", 1)
                    .putExtra("price", relprice)
                    .putExtra("oid", "" + order_id)
                    .putExtra("from", "1")
                    .putExtra("is_cod", "" + payment)
                    .putExtra("shenfen", "" + identity)
                    .putExtra("mid", "" + mid)
                    .putExtra("order", "1"));
        }
    }

    /**
     * 付款
     */
    public void payMent(int orderId, String relPrice) {
        // 0 非货到付款 1货到付款
        if (payment == 1) {
            // Cash on delivery: fukuan 1 and the cod request, with no QR popup.
            fukuan = 1;
            Code_build_cod(orderId);
        } else {
            // Any other payment: fukuan 2, then the QR popup, whose long press leads to the payee
            // choice.
            fukuan = 2;
            showPopwindow(orderId, relPrice);
        }
    }

    // 显示卖家收到开户行的弹框

    public void ShowBankInfo(final int oid, final int identity, final CustomDialog offline_customDialog) {
        // Fetches the seller's bank details; on code 200 it replaces offline_customDialog with a
        // dialog showing them, and confirming that dialog posts the offline payment through
        // OffLine. Two progress dialogs are shown and both are closed in the callback.
        myProcessDialog.show();
        final MyProcessDialog processDialog = new MyProcessDialog(context);
        processDialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("from", 1));
        params.add(new Parameter("oid", oid));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/code_build_underpay_bank", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception exception) {
                if (!StringUtil.isEmpty(response)) {
                    Gson gson = new Gson();
                    // Parsed without a catch, so malformed JSON throws here, unlike the btn_seller
                    // path.
                    final OffLine info = gson.fromJson(response, OffLine.class);
                    if (info.getCode() == 200) {
                        offline_customDialog.dismissDialog();
                        final CustomDialog customDialog = new CustomDialog(context);
                        customDialog.setTitle("温馨提示");
                        customDialog.setContent("开户行信息：" + info.getData().getBank().toString() + "\n"
                                + "银行卡号： " + info.getData().getBankcard().toString() + "\n"
                                + "联系电话： " + info.getData().getCall().toString());
                        customDialog.setOkText("确认");
                        customDialog.setNegativeButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The identity given to this method is passed on as pay_get.
                                OffLine(oid, identity, customDialog);
                            }
                        });
                        customDialog.showDialog();
                    }
                }
                processDialog.dismiss();
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * 类型转换
     */
    public String switchtype(int type) {
        // Maps the purchase type to the price label; 0 and 2 share one label, as do 7 and 10, and
        // a type not listed gives an empty string.
        String typefig = "";
        switch (type) {
            case 0:
                typefig = "直采价：";
                break;
            case 1:
                typefig = "团采价：";
                break;
            case 2:
                typefig = "直采价：";
                break;
            case 3:
                typefig = "拼采价：";
                break;
            case 4:
                typefig = "急采价：";
                break;
            case 5:
                typefig = "特采价：";
                break;
            case 6:
                typefig = "帮采价：";
                break;
            case 10:
                typefig = "普采价：";
                break;
            case 9:
                typefig = "零售价：";
                break;
            case 7:
                typefig = "普采价：";
                break;

        }
        return typefig;
    }

    /**
     * Registers the setChange callback; only one listener is kept, and a later call replaces it.
     */
    public void setNotiDatafyChanged(setChange mNotiDatafyChanged) {
        this.mNotiDatafyChanged = mNotiDatafyChanged;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {

        LinearLayout ll_processed;
        ImageView img_drug, business_head;
        TextView text_state, medicine_text, Specifications_text;
        TextView Direct_price_text, shop_num, classify_price;
        Button btn_cancel;
        /**
         * The pay control is an ImageView, not a Button, so it has no text of its own.
         */
        ImageView btn_commit;
        TextView tv_bargaining, tv_title_name, text_total_price, text_bargain_price, tv_order_number, tv_order_time;
        RelativeLayout rel_bar, bar_pop;// 议价弹框
        Button btn_seller, btn_chnage, btn_apply;

        /**
         * Looks up every child once when the row is inflated; a missing id leaves that field null.
         */
        public ViewHolder(View view) {
            ll_processed = (LinearLayout) view.findViewById(R.id.ll_processed);
            img_drug = (ImageView) view.findViewById(R.id.img_drug); // 图片
            business_head = (ImageView) view.findViewById(R.id.business_head); // 头像
            text_state = (TextView) view.findViewById(R.id.text_state); // 状态
            medicine_text = (TextView) view.findViewById(R.id.medicine_text); // 药品名称
            Specifications_text = (TextView) view
                    .findViewById(R.id.Specifications_text); // 药品规格
            Direct_price_text = (TextView) view
                    .findViewById(R.id.Direct_price_text);
            shop_num = (TextView) view.findViewById(R.id.shop_num); // 数量
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel); // 取消
            btn_commit = (ImageView) view.findViewById(R.id.btn_commit);
            tv_bargaining = (TextView) view.findViewById(R.id.tv_bargaining);
            tv_title_name = (TextView) view.findViewById(R.id.tv_title_name); // 名字
            text_total_price = (TextView) view
                    .findViewById(R.id.text_total_price);// 总价
            text_bargain_price = (TextView) view
                    .findViewById(R.id.text_bargain_price);// 议价
            tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
            tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
            rel_bar = (RelativeLayout) view.findViewById(R.id.rel_bar);
            classify_price = (TextView) view.findViewById(R.id.classify_price);
            bar_pop = (RelativeLayout) view.findViewById(R.id.bar_pop);
            btn_chnage = (Button) view.findViewById(R.id.btn_chnage);
            btn_seller = (Button) view.findViewById(R.id.btn_seller);
            btn_apply = (Button) view.findViewById(R.id.btn_apply);
        }
    }

}
