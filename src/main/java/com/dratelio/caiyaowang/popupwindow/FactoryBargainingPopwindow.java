/*
 * Shows a bargaining popup for a single order. setData fills in the buyer's avatar, name,
 * quantity, original price and the store's counter-offer, and seeds the pending price `discuss`
 * from the negotiated price, or from the sell price when the negotiated price is "0.00". Tapping
 * the price row opens a yuan/jiao/fen picker. Confirming a non-zero pick replaces `discuss`, and
 * the accept button stays visible only while the shown price equals the store's price. The bargain
 * button posts `discuss` with type 1 and the accept button posts it with type 2; both go to the
 * same endpoint, and a code 200 on accept broadcasts an update action.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.dratelio.caiyaowang.model.FactoryMyBargainBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NumberPickerView;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so every tappable view is routed through the single switch in
 * onClick by view id.
 */
public class FactoryBargainingPopwindow extends PopupWindow implements View.OnClickListener {

    private Activity context;
    private View popview;
    private Button pop_commit, pop_bargain;
    private RoundImageView image_portrait;
    private TextView user_name, pharmacy, original_price, pop_Price, pop_price_shop, tv_buy_num;
    private RelativeLayout ll_close;
    private BaseApplication application;
    /**
     * Comes from the bean in setData and is sent as the "id" parameter by both requests, as an int
     * for bargaining and as a string for accepting.
     */
    private int orderId;
    private MyProcessDialog dialog;
    private TextView tv_price_cancel, tv_price_commit;
    private NumberPickerView npv_yuan, npv_jiao, npv_fen;
    /**
     * Holds the price that both buttons send: setData seeds it, and a confirmed picker choice
     * overwrites it. It is null until setData runs, so setData must be called before the accept
     * button can be handled.
     */
    private String discuss;//还价格
    private ImageView img_right_arrow;
    private RelativeLayout rel_price;
    private RelativeLayout rl_yijia_p1;
    private LinearLayout ll_yijia_p2;
    private int is_agree;

    /**
     * The order matters: initView inflates and looks up the views that bindClick and
     * setPopupWindow then use.
     */
    public FactoryBargainingPopwindow(Activity context) {
        super(context);
        this.context = context;
        initView();
        bindClick();
        setPopupWindow();
    }
    /**
     * Only fills views and fields and makes no request; the popup can be refilled by calling it
     * again with another bean.
     */
    public void setData(FactoryMyBargainBean bean) {
        orderId = bean.getId();
        String talking_price = bean.getTalking_price();
        String tmp_price = bean.getTmp_price();
        String sell_price = bean.getSell_price();
        // The avatar path from the bean is relative, so it is prefixed with the server host.
        // Backslashes are then stripped, so a path such as \/img\/a.png becomes /img/a.png.
        String imageUrl = "http://203.0.113.10:80" + bean.getUserhead();
        imageUrl = imageUrl.replace("\\", "");
        //设置药房头像
        Picasso.with(context)
                .load(imageUrl)
                .resize(DisplayUtil.dip2px(context, 52), DisplayUtil.dip2px(context, 52))
                .error(R.mipmap.head_drugstore)
                .placeholder(R.mipmap.zanwu)
                .into(image_portrait);
        user_name.setText("用户名称：" + bean.getUsername());
        pharmacy.setText(application.getName());
        original_price.setText(bean.getSell_price() + "");//原价
        tv_buy_num.setText(bean.getBuy_num() + "");//购买数量
        // "0.00" marks an order with no negotiated price yet. In that case the sell price becomes
        // the starting offer, and the same rule picks the displayed price below.
        discuss = talking_price.equals("0.00") ? sell_price : talking_price;
        if (!StringUtil.isEmpty(sell_price)){
            //元的选择范围为0到原价的整数部分
            int i = (int)Double.parseDouble(sell_price);
            List<String> xueLi_list = new ArrayList<String>();
            for(int j=0;j<=i;j++) xueLi_list.add(j+"");
            String[] xueLiArray = xueLi_list.toArray(new String[xueLi_list.size()]);
            npv_yuan.refreshByNewDisplayedValues(xueLiArray);
            npv_yuan.setMinValue(0);
            // The maximum is an index into the displayed values, so it is the last index, not the
            // price itself: 12 for the 13-entry example.
            npv_yuan.setMaxValue(xueLiArray.length-1);
        }
        pop_price_shop.setText(tmp_price);//门店还价
        if (talking_price.equals("0.00")) {
            pop_Price.setText(sell_price);//原价为默认还价
        } else {
            pop_Price.setText(talking_price);//显示还价
        }
        original_price.setText(sell_price);//原价
    }

    public void initView() {
        popview = LayoutInflater.from(context).inflate(R.layout.mybargainpopwindow, null);
        pop_commit = (Button) popview.findViewById(R.id.pop_commit);//采纳
        pop_bargain = (Button) popview.findViewById(R.id.pop_bargain);//还价
        image_portrait = (RoundImageView) popview.findViewById(R.id.image_portrait);
        user_name = (TextView) popview.findViewById(R.id.user_name);
        pharmacy = (TextView) popview.findViewById(R.id.Pharmacy);
        original_price = (TextView) popview.findViewById(R.id.original_price);
        tv_buy_num = (TextView) popview.findViewById(R.id.tv_buy_num);
        pop_Price = (TextView) popview.findViewById(R.id.pop_Price);
        ll_close = (RelativeLayout) popview.findViewById(R.id.ll_close);
        tv_price_cancel = (TextView) popview.findViewById(R.id.tv_price_cancel);
        tv_price_commit = (TextView) popview.findViewById(R.id.tv_price_commit);
        npv_yuan = (NumberPickerView) popview.findViewById(R.id.npv_yuan);
        npv_jiao = (NumberPickerView) popview.findViewById(R.id.npv_jiao);
        npv_fen = (NumberPickerView) popview.findViewById(R.id.npv_fen);
        img_right_arrow = (ImageView) popview.findViewById(R.id.img_right_arrow);
        rel_price = (RelativeLayout) popview.findViewById(R.id.rel_price);
        rl_yijia_p1 = (RelativeLayout) popview.findViewById(R.id.rl_yijia_p1);
        ll_yijia_p2 = (LinearLayout) popview.findViewById(R.id.ll_yijia_p2);
        pop_price_shop = (TextView) popview.findViewById(R.id.pop_Price_shop);//药房那里还的价格
        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);
    }

    public void bindClick() {
        pop_commit.setOnClickListener(this);
        pop_bargain.setOnClickListener(this);
        ll_close.setOnClickListener(this);
        tv_price_cancel.setOnClickListener(this);
        tv_price_commit.setOnClickListener(this);
        rel_price.setOnClickListener(this);
    }

    private void setPopupWindow() {
        //设置PopupWindow的View
        this.setContentView(popview);
        //设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow弹出窗体可获得焦点
        this.setFocusable(true);
        //设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mPopView监听触摸事件
        popview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // rl_popup's top is measured within popview's own coordinates. A finger lifted
                // above that edge, over the transparent area around the card, counts as outside
                // and closes the popup.
                int height = popview.findViewById(R.id.rl_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including touches inside
                // the card that fall below the edge.
                return true;
            }
        });
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Resets the host window's alpha to fully opaque whenever the popup closes,
                // however it was closed, undoing any dimming applied while it was shown.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_close:
                dismiss();
                break;
            case R.id.pop_bargain:
                commitPrice();
                break;
            case R.id.pop_commit:
                // Only an empty string is rejected here. A price of "0.00" cannot be picked, but
                // it could still arrive through setData.
                if (discuss.equals("")) {
                    Toast.makeText(context.getApplicationContext(), "议价价格不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    affirmBargain(discuss, orderId + "");
                    // The popup closes right away without waiting for the response; the callback
                    // only shows a toast and may broadcast.
                    this.dismiss();
                }
                break;
            case R.id.rel_price:
                // Opens the picker panel; tv_price_cancel hides it again without changing
                // `discuss`.
                rl_yijia_p1.setVisibility(View.VISIBLE);
                ll_yijia_p2.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_price_cancel:
                rl_yijia_p1.setVisibility(View.GONE);
                ll_yijia_p2.setVisibility(View.GONE);
                break;
            case R.id.tv_price_commit:
                // Joins the three picker contents into a price string. For example, yuan "12",
                // jiao "5" and fen "0" give "12.50".
                String picked = npv_yuan.getContentByCurrValue() + "." + npv_jiao.getContentByCurrValue() + npv_fen.getContentByCurrValue();
                if (picked.equals("0.00")) {
                    Toast.makeText(context.getApplicationContext(), "选中的价格不能低于0.01元", Toast.LENGTH_SHORT).show();
                } else {
                    this.discuss = picked;
                    pop_Price.setText(discuss);
                    rl_yijia_p1.setVisibility(View.GONE);
                    ll_yijia_p2.setVisibility(View.GONE);
                }
                // Runs even when the pick was rejected. The texts are compared literally, so
                // "12.50" and "12.5" count as different and hide the accept button.
                if (pop_price_shop.getText().toString().equals(pop_Price.getText().toString())) {
                    pop_commit.setVisibility(View.VISIBLE);
                } else {
                    pop_commit.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    //上传还价价格
    private void commitPrice() {
        // The progress dialog is dismissed at the end of the callback on every path, including
        // parse failures and empty responses.
        dialog.show();
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter("token", application.getToken()));
        // Type 1 marks a counter-offer on the shared endpoint; affirmBargain sends type "2" to
        // accept.
        parameters.add(new Parameter("type", 1));
        parameters.add(new Parameter("id", orderId));
        parameters.add(new Parameter("price", discuss));
        HttpManager.getInstance().post(parameters, "http://api.pharmacy.example:81/api/order_bargain_done", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        if (!StringUtil.isEmpty(resultJson)) {
                            try {
                                JSONObject object = new JSONObject(resultJson);
                                int code = object.getInt("code");
                                String msg = object.getString("msg");
                                // Success and failure are handled the same way: the server's msg
                                // is shown and the popup closes. Only the toast text differs.
                                if (code == 200) {
                                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    dismiss();
                                } else {
                                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    dismiss();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // On a parse failure the popup stays open, so the user can retry
                                // the counter-offer.
                                Toast.makeText(context.getApplicationContext(), "数据解析失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "网络请求失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
    }

    //确认采纳
    public void affirmBargain(String price, String id) {
        List<Parameter> pa = new ArrayList<Parameter>();
        pa.add(new Parameter("token", application.getToken()));
        pa.add(new Parameter("type", "2"));
        pa.add(new Parameter("price", price));
        pa.add(new Parameter("id", id));
        HttpManager.getInstance().post(pa, "http://api.pharmacy.example:81/api/order_bargain_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        if (code == 200) {
                            Intent intent = new Intent();
                            // Only a code 200 triggers this broadcast. Receivers registered for
                            // this action can use the "updata" extra to refresh their order lists;
                            // the msg toast below is shown for any code.
                            intent.setAction("FactoryBargainingPopwindow");
                            intent.putExtra("name", "updata");
                            context.sendBroadcast(intent);
                        }
                        String msg = object.getString("msg");
                        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(context.getApplicationContext(), "数据解析失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "网络请求失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
