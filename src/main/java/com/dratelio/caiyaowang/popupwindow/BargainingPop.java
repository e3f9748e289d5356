/*
 * Popup for price negotiation on one order: setData fetches the order's price details from the
 * talkprice endpoint with type 2 and fills the views, and commitPrice posts the user's chosen
 * price with type 1. The constructor inflates the layout, wires clicks to this object and
 * configures the window, in that order because the later steps use the views found first. The user
 * opens the yuan/jiao/fen pickers and confirms a value into discuss, and the bargain button
 * submits it. discuss is cleared on every setData, so a price must be picked again for each order.
 * A progress dialog covers each request and is dismissed whatever the response.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NumberPickerView;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 砍价的pop
 */
public class BargainingPop extends PopupWindow implements View.OnClickListener {
    private TextView original_price;
    private TextView user_name;
    private TextView pharmacy;
    private TextView tv_buy_num;
    private RoundImageView image_portrait;
    private TextView pop_Price;
    private Activity context;
    private RelativeLayout ll_close;
    private Button pop_bargain;

    private NumberPickerView npv_yuan;
    private NumberPickerView npv_jiao;
    private NumberPickerView npv_fen;
    private TextView tv_price_cancel;
    private TextView tv_price_commit;
    private TextView tv_intro;
    /**
     * Price string confirmed in the pickers, such as "3.05"; null means nothing is confirmed yet,
     * which blocks commitPrice.
     */
    private String discuss;
    private View popview;
    private MyProcessDialog dialog;
    /**
     * Order being negotiated, set by setData and sent with both requests.
     */
    private int orderId;
    private BaseApplication application;
    private TextView tv_agree;
    private int is_agree;//0: 没有同意   1：已经同意
    /**
     * Row whose tap opens the pickers; setData makes it unclickable once the order is agreed.
     */
    private RelativeLayout rel_price;
    private RelativeLayout rl_yijia_p1;
    private LinearLayout ll_yijia_p2;
    private TextView pop_Price_factory;
    private ImageView img_right_arrow;

    /**
     * initView must run first, because bindClick and setPopupWindow dereference the views and
     * popview it creates.
     */
    public BargainingPop(Activity context) {
        super(context);
        this.context = context;
        initView();
        bindClick();
        setPopupWindow();
    }

    /**
     * 设置并显示数据
     *
     * @param item
     */
    public void setData(OrderProcessed item) {
        // Must be called before the bargain button can submit, since it supplies orderId and
        // resets discuss.
        orderId = item.getOrder_id();
        discuss = null;
        dialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("type", 2));
        params.add(new Parameter("order_id", orderId));
        HttpManager.getInstance().post(params,
                "http://api.caiyao.example:81/api/order/talkprice", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        // An empty response skips parsing; the dialog is still dismissed below.
                        if (!StringUtil.isEmpty(resultJson)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultJson);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    // Only the first element of "data" is read; an empty array or
                                    // a missing key throws JSONException, caught below, leaving
                                    // the views as they were.
                                    JSONObject object = dataArray.getJSONObject(0);
                                    String name = object.getString("name");
                                    String logo = object.getString("logo");
                                    String sell_price = object.getString("sell_price");
                                    String talking_price = object.getString("talking_price");
                                    String tmp_price = object.getString("tmp_price");
                                    int buy_num = object.getInt("buy_num");
                                    is_agree = object.getInt("is_agree");
                                    // Not yet agreed (0) keeps the picker row and bargain button
                                    // usable; agreed (1) makes both unclickable, greys and hides
                                    // the button. Any other value changes none of these views.
                                    if (is_agree == 0) {//没有同意
                                        tv_agree.setVisibility(View.GONE);//已经同意了图标隐藏
                                        rel_price.setClickable(true);
                                        pop_bargain.setClickable(true);
                                        pop_bargain.setBackgroundResource(R.drawable.pop_commit);//砍价按钮恢复正常
                                        pop_bargain.setTextColor(context.getResources().getColor(R.color.white));
                                        pop_bargain.setVisibility(View.VISIBLE);
                                    } else if (is_agree == 1) {//已经同意
                                        tv_agree.setVisibility(View.VISIBLE);//已经同意图标显示
                                        rel_price.setClickable(false);//按钮不可点击
                                        pop_bargain.setClickable(false);
                                        pop_bargain.setBackgroundResource(R.drawable.btn_commit3);//砍价按钮置灰
                                        pop_bargain.setTextColor(context.getResources().getColor(R.color.text_color_98));
                                        pop_bargain.setVisibility(View.GONE);
                                    }


                                    if (!StringUtil.isEmpty(sell_price)) {
                                        // The yuan picker runs from 0 up to the whole part of the
                                        // selling price; e.g. "12.50" truncates to 12 and gives
                                        // the 13 values "0" to "12", so the picked yuan part
                                        // cannot exceed the selling price's.
                                        int max_sell_price = (int) Double.parseDouble(sell_price);
                                        List<String> data_yuan = new ArrayList<String>();
                                        for (int i = 0; i <= max_sell_price; i++) {
                                            data_yuan.add(i + "");
                                        }
                                        String[] data = data_yuan.toArray(new String[data_yuan.size()]);
                                        npv_yuan.refreshByNewDisplayedValues(
                                                data);
                                        // The range indexes the new value list: 0 to length-1,
                                        // i.e. 0 to 12 in the example above.
                                        npv_yuan.setMinValue(0);
                                        npv_yuan.setMaxValue(data.length - 1);
                                    }

                                    // The same name fills both the user-name and pharmacy fields,
                                    // and the intro text is cleared for each order.
                                    user_name.setText(name);
                                    tv_intro.setText("");
                                    pharmacy.setText(name);


                                    tv_buy_num.setText(buy_num + "");
                                    Log.i("TAGPRICE", "商品单价" + sell_price + "\n" + "药厂提交的议价" + talking_price + "原价" + tmp_price);

                                    // Swaps which price appears where: before agreement the
                                    // selling price takes the original slot and the factory's
                                    // talking price sits beside it; after agreement the talking
                                    // price takes the original slot and the selling price the
                                    // factory slot.
                                    if (is_agree == 0) {//没有同意药厂的议价
                                        original_price.setText(sell_price + "");
                                        pop_Price_factory.setText(talking_price);//显示药厂的议价
                                    } else {//已经同意药厂的议价
                                        original_price.setText(talking_price + "");
                                        pop_Price_factory.setText(sell_price);
                                    }

                                    // A tmp_price string of exactly "0.00" falls back to the
                                    // selling price; any other text, such as "0", is shown as it
                                    // is.
                                    if (tmp_price.equals("0.00")) {
                                        pop_Price.setText(sell_price);
                                    } else {
                                        pop_Price.setText(tmp_price);
                                    }
                                    // Every backslash is stripped from the logo string before
                                    // loading; the placeholder shows while loading and stays if
                                    // loading fails.
                                    String replace = logo.replace("\\", "");
                                    Picasso.with(context).load(replace).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_portrait);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                        // Sits outside the try, so the dialog closes on empty, unparseable or
                        // non-200 responses too.
                        dialog.dismiss();
                    }
                });

    }

    /**
     * 初始化视图中的各个组件
     */
    public void initView() {
        // Inflated with no parent; setPopupWindow makes it the popup's content.
        popview = LayoutInflater.from(context).inflate(R.layout.bargainpop, null);
        pop_bargain = (Button) popview.findViewById(R.id.pop_bargain);//砍价按钮
        image_portrait = (RoundImageView) popview.findViewById(R.id.image_portrait);//头像
        user_name = (TextView) popview.findViewById(R.id.user_name);//名字
        pharmacy = (TextView) popview.findViewById(R.id.Pharmacy);
        original_price = (TextView) popview.findViewById(R.id.original_price);
        tv_buy_num = (TextView) popview.findViewById(R.id.tv_buy_num);
        pop_Price = (TextView) popview.findViewById(R.id.pop_Price);
        ll_close = (RelativeLayout) popview.findViewById(R.id.ll_close);

        tv_price_cancel = (TextView) popview.findViewById(R.id.tv_price_cancel);//议价取消
        tv_price_commit = (TextView) popview.findViewById(R.id.tv_price_commit);
        npv_yuan = (NumberPickerView) popview.findViewById(R.id.npv_yuan);
        npv_jiao = (NumberPickerView) popview.findViewById(R.id.npv_jiao);
        npv_fen = (NumberPickerView) popview.findViewById(R.id.npv_fen);
        tv_intro = (TextView) popview.findViewById(R.id.tv_intro);
        img_right_arrow = (ImageView) popview.findViewById(R.id.img_right_arrow);//箭头view
        tv_agree = (TextView) popview.findViewById(R.id.tv_agree);//已经同意 文本view
        rel_price = (RelativeLayout) popview.findViewById(R.id.rel_price);
        rl_yijia_p1 = (RelativeLayout) popview.findViewById(R.id.rl_yijia_p1);//滑动选择器的第一部分
        ll_yijia_p2 = (LinearLayout) popview.findViewById(R.id.ll_yijia_p2);//滑动选择器的第二部分

        pop_Price_factory = (TextView) popview.findViewById(R.id.pop_Price_factory);
        // The token sent with both requests comes from this shared application object.
        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);

    }

    /**
     * 给Button和设置监听
     */

    public void bindClick() {
        // All five listeners are this popup; onClick tells them apart by view id.
        pop_bargain.setOnClickListener(this);//砍价
        ll_close.setOnClickListener(this);
        tv_price_cancel.setOnClickListener(this);//议价取消
        tv_price_commit.setOnClickListener(this);//提交议价的价格
        rel_price.setOnClickListener(this);//议价
    }

    /**
     * 设置PopupWindow的属性
     */
    private void setPopupWindow() {
        this.setContentView(popview);// 设置要显示的视图
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹窗的宽
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹窗的高
        this.setFocusable(true);// 设置弹窗内可点击
        this.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置弹窗动画
        // Fully transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置背景色（透明）
        popview.setOnTouchListener(new View.OnTouchListener() {// 设置弹窗内view的点击事件
                                       @SuppressLint("ClickableViewAccessibility")
                                       public boolean onTouch(View v, MotionEvent event) {
                                           // A release in the part of the content above the top of
                                           // rl_popup dismisses the popup; the listener returns
                                           // true, so every touch on the content view is consumed
                                           // either way.
                                           int height = popview.findViewById(R.id.rl_popup).getTop();
                                           int y = (int) event.getY();
                                           if (event.getAction() == MotionEvent.ACTION_UP) {
                                               if (y < height) {
                                                   dismiss();
                                               }
                                           }
                                           return true;
                                       }
                                   }
        );
        //设置popupWindow消失时，背景透明度回到原来
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the host activity's window alpha to fully opaque whenever the popup
                // closes, whatever closed it.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 按钮监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {// 监听弹窗上的按钮
            case R.id.ll_close://关闭
                dismiss();
                break;
            case R.id.pop_bargain://砍价
                commitPrice();
                break;
            case R.id.pop_commit://确认
                dismiss();
                break;
            case R.id.rel_price://议价
                // Showing both picker parts opens the price picker; cancel hides them again
                // without touching discuss.
                rl_yijia_p1.setVisibility(View.VISIBLE);
                ll_yijia_p2.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_price_cancel://议价取消
                rl_yijia_p1.setVisibility(View.GONE);
                ll_yijia_p2.setVisibility(View.GONE);
                break;
            case R.id.tv_price_commit://议价确定
                // The three picker contents are joined as yuan "." jiao fen; e.g. "3", "0" and "5"
                // give "3.05". Only the exact string "0.00" is rejected as below 0.01.
                String picked = npv_yuan.getContentByCurrValue() + "." + npv_jiao.getContentByCurrValue() + npv_fen.getContentByCurrValue();
                if (picked.equals("0.00")) {
                    Toast.makeText(context.getApplicationContext(), "选中的价格不能低于0.01元", Toast.LENGTH_SHORT).show();
                } else {
                    // A valid pick is stored for commitPrice, shown in the main price field, and
                    // the pickers close.
                    discuss = picked;
                    pop_Price.setText(discuss);
                    rl_yijia_p1.setVisibility(View.GONE);
                    ll_yijia_p2.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * 我的价格提交后台
     */
    private void commitPrice() {
        // Requires a price confirmed since the last setData.
        if (discuss == null) {
            Toast.makeText(context.getApplicationContext(), "请先选择议价的价格", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        // type 1 submits a price, while setData uses type 2 to fetch; talking_price carries the
        // picked string unchanged.
        params.add(new Parameter("type", 1));
        params.add(new Parameter("order_id", orderId));
        params.add(new Parameter("talking_price", discuss));//选择的议价

        HttpManager.getInstance().post(params,
                "http://api.caiyao.example:81/api/order/talkprice", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        if (!StringUtil.isEmpty(resultJson)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultJson);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // Success and a non-200 code both close the popup, a non-200 code
                                // showing the server's msg; a JSONException leaves the popup open,
                                // and the dialog is closed below in every case.
                                if (code == 200) {
                                    Toast.makeText(context.getApplicationContext(), "您已提交了议价，请等待商家的议价", Toast.LENGTH_SHORT).show();
                                    BargainingPop.this.dismiss();
                                } else {
                                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    BargainingPop.this.dismiss();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }
}
