/*
 * Drives a screen that either pays an existing order or tops up the account balance, with the mode
 * taken from the "type" extra in getLastIntent. onCreate finds the views, wires the clicks and
 * then applies the extras, so the mode decides which payment rows appear. Clicking a row sets
 * payWay, and the pay button hands off to pay(). pay() posts to the backend for the chosen method.
 * Balance and offline-transfer payments finish in their own callbacks, while Alipay replies are
 * stored in orderInfo and run by payRunnable on a worker thread. payRunnable passes the Alipay
 * result to mHandler, which confirms the trade with the backend and closes the screen on success.
 */
package com.dratelio.caiyaowang.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.webview.PayWebActivity;
import com.dratelio.caiyaowang.aliPay.AuthResult;
import com.dratelio.caiyaowang.aliPay.PayResult;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.AliPaySuccessBean;
import com.dratelio.caiyaowang.model.OffLine;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.CustomDialog2;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Amount the user types in recharge mode; it is read and trimmed only inside pay().
     */
    private EditText et_pay_num;
    /**
     * Set to this in onCreate before initView, because initView builds MyProcessDialog with it;
     * callbacks and dialogs use it as their Context.
     */
    private RechargeActivity context;
    private RelativeLayout rl_alipay, rl_wechat, rl_add_bank,rl_loose;
    private Button btn_pay;
    private WebView webView;
    private MyProcessDialog dialog;
    private MyTitleLayout title;
    private TextView tv_tip,tv_num,tv_tip2;
    private BaseApplication application;
    private RelativeLayout rel_show,rel_import,rel_order;
    /**
     * price, oid, from, shenfen, is_cod, fukan and mid come straight from the launching Intent's
     * extras, so any of them is null when its extra is absent; price is only displayed, in tv_num,
     * in payment mode.
     */
    private String price;
    private String oid;
    private String from;
    private String shenfen;
    /**
     * is_cod is sent only by the Alipay order request; fukan, filled from the extra spelled
     * "fukuan", goes out under the same "is_cod" key in the balance, offline and
     * Alipay-confirmation requests.
     */
    private String is_cod,fukan;
    private String mid;
    /**
     * 1 selects order payment; any other value, including the default 0 when the extra is missing,
     * selects recharge.
     */
    private int type;
    private ImageView image_off_line;
    private ImageView img_alipay,img_wechat,img_loose;
    /**
     * Changed only by onClick and starts at 1, so pressing the pay button before choosing a row
     * takes the Alipay path.
     */
    private int payWay = 1;//1 为阿里 2为微信 3为零钱,4为线下
    /**
     * Signed order string from the backend after "&amp" is turned into "&" and semicolons are
     * removed; it is written in an HTTP callback and read by payRunnable, so it must be set before
     * that thread starts.
     */
    private String orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = this;
        // initView must run before bindClick and getLastIntent, since both dereference the views
        // it looks up; getLastIntent also registers the offline image's listener, which bindClick
        // leaves out.
        initView();
        bindClick();
        getLastIntent();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        // A missing "type" extra gives 0, which makes the screen a recharge form.
        type = intent.getIntExtra("type", 0);
        price = intent.getStringExtra("price");
        oid = intent.getStringExtra("oid");
        is_cod = intent.getStringExtra("is_cod");
        from = intent.getStringExtra("from");
        shenfen = intent.getStringExtra("shenfen");
        mid = intent.getStringExtra("mid");
        fukan = intent.getStringExtra("fukuan");
        String order = intent.getStringExtra("order");
        // Comparing from the literal keeps a null shenfen from throwing and counts it as not "0";
        // the recharge branch below hides rel_order again, so it shows only in payment mode with
        // shenfen "0".
        if ("0".equals(shenfen)){
            rel_order.setVisibility(View.VISIBLE);
        }else {
            rel_order.setVisibility(View.GONE);
        }
        int fangshi = intent.getIntExtra("fangshi",1);
        // Payment mode: the amount is fixed to price and cannot be edited, the balance row
        // appears, and the offline image becomes clickable, which is the only way payWay reaches
        // 4.
        if (type == 1) {
            tv_tip.setVisibility(View.GONE);
            et_pay_num.setVisibility(View.GONE);
            rel_import.setVisibility(View.GONE);
            rel_show.setVisibility(View.VISIBLE);
            tv_num.setText(price);
            tv_tip2.setText("线上确认");
            image_off_line.setOnClickListener(this);
            rl_loose.setVisibility(View.VISIBLE);
            img_loose.setVisibility(View.VISIBLE);
            title.setTitle("支付");
            btn_pay.setText("立即支付");
        }else {
            tv_tip.setVisibility(View.VISIBLE);
            et_pay_num.setVisibility(View.VISIBLE);
            rel_import.setVisibility(View.VISIBLE);
            rel_show.setVisibility(View.GONE);
            tv_tip2.setText("选择支付方式");
            rel_order.setVisibility(View.GONE);
            rl_loose.setVisibility(View.GONE);
            img_loose.setVisibility(View.GONE);
            title.setTitle("充值");
            btn_pay.setText("立即充值");
        }
    }

    /**
     * Looks up every view used later and keeps the shared application object, which supplies the
     * token, uid and login type for all requests below.
     */
    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        et_pay_num = (EditText) findViewById(R.id.et_pay_num);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        img_alipay = (ImageView) findViewById(R.id.img_alipay);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        img_wechat = (ImageView) findViewById(R.id.img_wechat);
        rl_add_bank = (RelativeLayout) findViewById(R.id.rl_add_bank);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        webView = (WebView) findViewById(R.id.web_view);
        dialog = new MyProcessDialog(context);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        application = (BaseApplication) BaseApplication.getInstance();
        rel_show = (RelativeLayout) findViewById(R.id.rel_show);
        rel_import = (RelativeLayout) findViewById(R.id.rel_import);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        rel_order = (RelativeLayout) findViewById(R.id.rel_order);
        image_off_line = (ImageView) findViewById(R.id.image_off_line);
        rl_loose = (RelativeLayout) findViewById(R.id.rl_img_loose);
        img_loose = (ImageView) findViewById(R.id.img_loose);

    }

    /**
     * rl_alipay, rl_wechat, rl_add_bank, btn_pay and rl_loose all route to onClick; image_off_line
     * is registered separately in getLastIntent because it is only active in payment mode.
     */
    private void bindClick() {
        rl_alipay.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_add_bank.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        rl_loose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Row clicks only swap icons and record payWay; no request is sent until btn_pay is
        // pressed.
        switch (v.getId()) {
            case R.id.btn_pay: {
                // payWay 1, 3 and 4 all go to pay(), which branches again on type and payWay; 2
                // (WeChat) stops here with a notice instead.
                if (payWay == 1) {/* 支付宝充值 */

                    pay();

                } else if (payWay == 3){
                    pay();
                }else if (payWay == 4){
                    pay();
                }else {
                    CustomDialog2 dialog2 = new CustomDialog2(context);
                    dialog2.setTitle("温馨提示");
                    dialog2.setContent("暂不支持微信支付");
                    dialog2.showDialog();
                }



                break;
            }
            case R.id.rl_alipay: {
                // Each selection case sets its own icon to the selected image and the other three
                // to the unselected one, so exactly one of the four stays highlighted.
                img_alipay.setImageResource(R.mipmap.login_agree_a);
                img_wechat.setImageResource(R.mipmap.login_agree_n);
                image_off_line.setImageResource(R.mipmap.login_agree_n);
                img_loose.setImageResource(R.mipmap.login_agree_n);
                payWay = 1;

                break;
            }
            case R.id.image_off_line:{
                image_off_line.setImageResource(R.mipmap.login_agree_a);
                img_alipay.setImageResource(R.mipmap.login_agree_n);
                img_wechat.setImageResource(R.mipmap.login_agree_n);
                img_loose.setImageResource(R.mipmap.login_agree_n);
                payWay = 4;
                break;
            }
            case R.id.rl_img_loose:{
                payWay = 3;
                img_alipay.setImageResource(R.mipmap.login_agree_n);
                img_wechat.setImageResource(R.mipmap.login_agree_n);
                image_off_line.setImageResource(R.mipmap.login_agree_n);
                img_loose.setImageResource(R.mipmap.login_agree_a);
                break;
            }
            case R.id.rl_wechat: {
                img_alipay.setImageResource(R.mipmap.login_agree_n);
                img_wechat.setImageResource(R.mipmap.login_agree_a);
                image_off_line.setImageResource(R.mipmap.login_agree_n);
                img_loose.setImageResource(R.mipmap.login_agree_n);
                payWay = 2;

                break;
            }
            case R.id.rl_add_bank: {
                // Shows a notice only; payWay and the icons are left unchanged.
                Toast.makeText(context.getApplicationContext(), "该功能暂未开通", Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }
    /* 支付请求 */
    private void pay() {

        // Dispatches on mode first, then on payWay: in payment mode 1, 3 and 4 each have a branch
        // and any other value does nothing; in recharge mode the amount is validated before any
        // request.
        if (type == 1){
            if (payWay == 1){
                // Asks the backend for a signed Alipay order for oid; when the reply carries an
                // order it is raw text rather than JSON.
                List<Parameter> list = new ArrayList<>();
                list.add(new Parameter("token", application.getToken()));
                list.add(new Parameter("oid", oid));
                list.add(new Parameter("is_cod", is_cod));
                list.add(new Parameter("from",from));
                list.add(new Parameter("pay_get", shenfen));
                HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/alipay_order_pay", 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception e) {
                        // Reply length decides its kind: more than 500 characters is treated as
                        // the order string, anything shorter is parsed as a JSON status, and a
                        // short reply with code 200 triggers nothing.
                        if (resultString.length() > 500) {
                            // Example: "a=1&amp;b=2" becomes "a=1&;b=2" and then "a=1&b=2"; the
                            // second replace drops every semicolon in the string, not only those
                            // left behind by "&amp".
                            String s = resultString.replace("&amp", "&");
                            String replace = s.replace(";", "");
                            orderInfo = replace;

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            // payRunnable calls PayTask.payV2, which returns its result map
                            // directly, so it runs on its own thread and reports back through
                            // mHandler.
                            payThread.start();
                        }else {
                            try {
                                JSONObject object = new JSONObject(resultString);
                                String msg= object.getString("msg");
                                int code = object.getInt("code");
                                // Any non-200 code shows the same fixed notice; the server's msg
                                // is read but not displayed.
                                if (code != 200){
                                    CustomDialog2 dialog2 = new CustomDialog2(context);
                                    dialog2.setTitle("温馨提示");
                                    dialog2.setContent("暂不支持支付宝直接支付\n建议采用其他支付方式");
                                    dialog2.showDialog();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                    }
                });

            }else if (payWay == 3){
                // Balance payment: the login password is collected in a dialog and the request
                // goes out only on the positive button; cancel closes the dialog without a
                // request.
                final EditText et = new EditText(this);
                new AlertDialog.Builder(this).setTitle("请输入登录密码")
                        .setIcon(android.R.drawable.sym_def_app_icon)
                        .setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String s = et.getText().toString();

                                List<Parameter> list = new ArrayList<>();
                                // This request identifies the user by uid rather than token, and
                                // sends fukan under the "is_cod" key.
                                list.add(new Parameter("vm",application.getUid()));
                                list.add(new Parameter("vo",oid));
                                list.add(new Parameter("vf",from));
                                list.add(new Parameter("is_cod",fukan));
                                list.add(new Parameter("pay_get",shenfen));
                                list.add(new Parameter("pass",s));
                                HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/code_build_doned", 0, new OnHttpResponseListener() {
                                    @Override
                                    public void onHttpResponse(int requestCode, String resultString, Exception e) {
                                        if (!StringUtil.isEmpty(resultString)) {
                                            try {
                                                JSONObject object = new JSONObject(resultString);
                                                int code = object.getInt("code");
                                                String msg = object.getString("msg");
                                                // Code 200 closes the screen and toasts the server
                                                // message; any other code shows a fixed
                                                // insufficient-balance notice whatever msg says, and
                                                // an empty reply does nothing.
                                                if (code == 200){
                                                    finish();
                                                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                                }else {
                                                    CustomDialog2 dialog2 = new CustomDialog2(context);
                                                    dialog2.setTitle("温馨提示");
                                                    dialog2.setContent("零钱不足支付失败");
                                                    dialog2.showDialog();
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).show();
            }else if (payWay == 4){
                // Offline payment takes two requests: this one fetches the seller's bank details,
                // and OffLine() records the choice once the user acknowledges them.
                List<Parameter> list = new ArrayList<>();
                list.add(new Parameter("token", application.getToken()));
                list.add(new Parameter("from",from));
                list.add(new Parameter("oid",oid));
                HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/code_build_underpay_bank", 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception e) {
                        if (!StringUtil.isEmpty(resultString)) {
                            Gson gson = new Gson();
                            // Gson maps the whole reply onto OffLine; the bank, card number and
                            // phone fields are read only when code is 200.
                            OffLine author = gson.fromJson(resultString, OffLine.class);
                            if (author.getCode() == 200){
                                CustomDialog dialog1 = new CustomDialog(context);
                                dialog1.setTitle("温馨提示");
                                dialog1.setContent("开户行：" + author.getData().getBank().toString() + "\n" +
                                        "银行卡号：" + author.getData().getBankcard().toString() + "\n" + "商户手机号：" + author.getData().getCall().toString());

                                dialog1.setOkText("确认");
                                // The listener given to setNegativeButtonListener is what calls
                                // OffLine(); which on-screen button that is depends on
                                // CustomDialog.
                                dialog1.setNegativeButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        OffLine();
                                    }
                                });
                                dialog1.showDialog();
                            }

                        }
                    }
                });
            }

        }else {
            // Recharge amount check: empty input is rejected first, then anything below 0.01; for
            // example "0.005" parses to 0.005 and is rejected, while "0.01" passes.
            String strPrice = et_pay_num.getText().toString().trim();

            // dous stays 0.00 for an empty field, but the empty check runs first, so the minimum
            // check never sees that default.
            double dous = 0.00;

            if (!StringUtil.isEmpty(strPrice)) {
                dous = Double.parseDouble(strPrice);
            }

            if (StringUtil.isEmpty(strPrice)) {
                Toast.makeText(context.getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
            } else if (dous < 0.01) {
                Toast.makeText(context.getApplicationContext(), "充值金额最少为0.01元", Toast.LENGTH_SHORT).show();
            } else {
                if (payWay == 1) {
                    // When this check holds, a configuration warning is shown, the screen closes
                    // on confirm, and the method returns before any request.
                    if (TextUtils.isEmpty("YOUR_ALIPAY_APP_ID") && TextUtils.isEmpty("")) {
                        new AlertDialog.Builder(context)
                                .setTitle("警告")
                                .setMessage("需要配置APPID | RSA_PRIVATE")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        finish();
                                    }
                                })
                                .show();
                        return;
                    }

                    List<Parameter> list = new ArrayList<>();
                    // Login type "0" sends from=1 and any other value sends from=2; getLoginType()
                    // must not return null here because equals is called on it.
                    if (application.getLoginType().equals("0")){
                        list.add(new Parameter("from",1));
                    }else {
                        list.add(new Parameter("from",2));
                    }
                    list.add(new Parameter("token",application.getToken()));
                    list.add(new Parameter("amount", strPrice));
                    // Same order-string handling as the payment branch, but a short reply toasts
                    // the server's msg whatever its code; because type is not 1, payRunnable tags
                    // the result as what 1.
                    HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/alipay_gold_pay", 0, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultString, Exception e) {


                            if (resultString.length() > 500) {

                                String s = resultString.replace("&amp", "&");
                                String replace = s.replace(";", "");

                                orderInfo = replace;

                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                try {
                                    JSONObject object = new JSONObject(resultString);
                                    String msg= object.getString("msg");
                                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }

                        }
                    });
                } else {/* 微信充值 */

                    String strUid = application.getLoginType();

                    List<Parameter> list = new ArrayList<>();
                    list.add(new Parameter("token",application.getToken()));
                    list.add(new Parameter("type",payWay));
                    list.add(new Parameter("money",strPrice));

                    // from follows the login type: "0" gives 1, "1" gives 2, and any other value
                    // leaves from out of the request.
                    if (strUid.equals("0")){
                        list.add(new Parameter("from",1));
                    }else if (strUid.equals("1")){
                        list.add(new Parameter("from",2));
                    }

                HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/gold_add_select", 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception e) {

                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject object = new JSONObject(resultString);
                                int code = object.getInt("code");
                                String msg = object.getString("msg");
                                if (code == 200){

                                    JSONObject data = object.getJSONObject("data");
                                    String url = data.getString("url");
                                    String replace = url.replace("\\", "");

                                    Intent intent = new Intent(context, PayWebActivity.class);
                                    intent.putExtra("url", replace);
                                    context.startActivity(intent);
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
        }

    }

    /**
     * Confirms the offline-payment choice for oid, always sending from as 1 rather than the Intent
     * value used elsewhere; on code 200 it tells the user to contact the seller and closes the
     * screen, while other codes and empty replies change nothing.
     */
    public void OffLine(){
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("is_cod",fukan));
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("oid",oid));
        list.add(new Parameter("from",1));
        list.add(new Parameter("pay_get", shenfen));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/code_build_underpay", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultString, Exception e) {
                if (!StringUtil.isEmpty(resultString)) {
                    try {
                        JSONObject object = new JSONObject(resultString);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200){
                            Toast.makeText(context.getApplicationContext(), "请与卖家联系", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });
    }
    private int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // msg.obj is the Map returned by payV2; only status "9000" counts as paid, and
                    // any other status toasts a failure without contacting the backend.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功变更订单状态(付款)


                        Gson gson = new Gson();
                        // resultInfo is JSON whose alipay_trade_app_pay_response object supplies
                        // the trade numbers forwarded to the backend.
                        AliPaySuccessBean.AlipayTradeAppPayResponseBean alipayTradeAppPayResponseBean = gson.fromJson(resultInfo, AliPaySuccessBean.class).getAlipay_trade_app_pay_response();

                        String total_amount = alipayTradeAppPayResponseBean.getTotal_amount();
                        String out_trade_no = alipayTradeAppPayResponseBean.getOut_trade_no();
                        String trade_no = alipayTradeAppPayResponseBean.getTrade_no();
                        String strToken = application.getToken();


                        List<Parameter> lists = new ArrayList<>();
                        lists.add(new Parameter("out_trade_no" , out_trade_no));
                        lists.add(new Parameter("token" , application.getToken()));
                        lists.add(new Parameter("trade_no" , trade_no));
                        lists.add(new Parameter("is_cod", fukan));
                        lists.add(new Parameter("pay_get", shenfen));
                        lists.add(new Parameter("from",from));
                        // Order confirmation is a GET carrying the token plus fukan, shenfen and
                        // from; the screen closes only when the backend answers code 200.
                        HttpManager.getInstance().get(lists, "http://api.pharmacy.example:81/api/app_return", 0, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultString, Exception e) {
                                if (!StringUtil.isEmpty(resultString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultString);
                                        String msg = jsonObject.getString("msg");

                                        int code = jsonObject.getInt("code");

                                        if (code == 200) {
                                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }


                            }
                        });
                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功变更订单状态(付款)
                        Gson gson = new Gson();
                        AliPaySuccessBean.AlipayTradeAppPayResponseBean alipayTradeAppPayResponseBean = gson.fromJson(resultInfo, AliPaySuccessBean.class).getAlipay_trade_app_pay_response();

                        String total_amount = alipayTradeAppPayResponseBean.getTotal_amount();
                        String out_trade_no = alipayTradeAppPayResponseBean.getOut_trade_no();
                        String trade_no = alipayTradeAppPayResponseBean.getTrade_no();
                        String strToken = application.getToken();


                        // Recharge confirmation posts only the trade numbers and the amount, with
                        // no token.
                        List<Parameter> lists = new ArrayList<>();
                        lists.add(new Parameter("out_trade_no" , out_trade_no));
                        lists.add(new Parameter("total_amount" , total_amount));
                        lists.add(new Parameter("trade_no" , trade_no));
                        HttpManager.getInstance().post(lists, "http://api.pharmacy.example:81/api/app_gold_return", 0, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultString, Exception e) {
                                if (!StringUtil.isEmpty(resultString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultString);
                                        String msg = jsonObject.getString("msg");

                                        int code = jsonObject.getInt("code");

                                        if (code == 200) {
                                            finish();
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }


                            }
                        });

                        // This toast appears as soon as Alipay reports success, before the backend
                        // answers; finish() still waits for code 200.
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(getApplicationContext(),
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(getApplicationContext(),
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 调起支付宝支付，结果交给 mHandler 处理
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the thread started after orderInfo is set, so it always uses the latest
            // order string the backend returned.
            PayTask alipay = new PayTask(context);
            Map<String, String> result = alipay.payV2(orderInfo, true);

            // The tag is chosen from type when the thread runs: 0 sends the result to order
            // confirmation in mHandler and 1 to recharge confirmation.
            Message msg = new Message();
            if (type == 1){
                msg.what = 0;
            }else {
                msg.what = 1;
            }
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

}
