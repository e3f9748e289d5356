/*
 * Shows a product's price and the user's balance and lets the user pay for it. onCreate reads the
 * product id and buy type from the Intent, then starts two requests: one fills payNum with the
 * price, the other fills gold with the balance. A shared counter dismisses the progress dialog
 * once both have answered. Row clicks set payWay and swap the check icons. The pay button compares
 * balance with price and posts the payment only for payWay 1, which on success hands result code
 * 100 back to the caller and closes the page.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品购买支付页面
 */

public class DrugDetailsPayActivity extends AppCompatActivity implements View.OnClickListener {

    private BaseApplication application;
    /**
     * The activity itself, kept so the anonymous request callbacks can show toasts, set the result
     * and finish the page.
     */
    private DrugDetailsPayActivity context;
    private MyTitleLayout title;
    private int buyType = -1;
    private int drugId = -1;
    /**
     * Selected payment option: 1 for the balance row (the default), 2 and 3 for the other two
     * rows; startPay sends it to the server as "path".
     */
    private int payWay = 1;
    /**
     * Price taken from the price response; stays 0 until that request succeeds.
     */
    private double payNum = 0;
    /**
     * Balance as the server returned it; null until the balance request succeeds, which the pay
     * button checks before parsing it.
     */
    private String gold;
    private TextView tv_price, tv_balance;
    private ImageView img_balance, img_alipay, img_wechat;
    private RelativeLayout rl_balance, rl_alipay, rl_wechat, rl_add_bank;
    private Button btn_pay;
    private MyProcessDialog dialog;
    /**
     * Counts the two startup requests still outstanding. Each callback decrements it whether or
     * not it succeeded, and the one that brings it to 0 dismisses the dialog. Example: price
     * answers first (2 to 1), then balance answers (1 to 0, dismiss).
     */
    private int pendingLoads = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_details_pay);
        context = this;
        // Must run before loadPrice, whose URL embeds drugId and buyType; initView must also run
        // before both loads because their callbacks use the dialog and the application.
        getLastIntent();
        initView();
        bindClick();
        loadPrice();
        loadBalance();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        // Both extras default to -1 when the launching screen did not supply them.
        drugId = intent.getIntExtra("id", -1);
        buyType = intent.getIntExtra("buyType", -1);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("支付");
        tv_price = (TextView) findViewById(R.id.tv_price);
        rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        img_balance = (ImageView) findViewById(R.id.img_balance);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        img_alipay = (ImageView) findViewById(R.id.img_alipay);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        img_wechat = (ImageView) findViewById(R.id.img_wechat);
        rl_add_bank = (RelativeLayout) findViewById(R.id.rl_add_bank);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        dialog = new MyProcessDialog(context);
        // Shown here and dismissed by whichever startup callback finishes last.
        dialog.show();
        // Supplies the token sent with the balance and payment requests.
        application = (BaseApplication) BaseApplication.getInstance();
    }

    private void bindClick() {
        rl_balance.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_add_bank.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }

    /**
     * 获取支付价格
     */
    private void loadPrice() {
        // Both values go into the path, e.g. id 12 and buy type 2 give a path ending
        // show_price/12/type/2.
        String url = "http://api.shop.example:81/api/show_price/" +
                drugId + "/type/" + buyType;
        ArrayList<Parameter> parameters = new ArrayList<>();
        HttpManager.getInstance().get(parameters, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int RequestCode, String Json, Exception e) {
                // An empty body, a non-200 code or unparseable JSON leaves the price text and
                // payNum unchanged.
                if (!StringUtil.isEmpty(Json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(Json);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            payNum = object.getDouble("money");
                            tv_price.setText(payNum + "元");
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                }
                // Runs on every outcome, so a failed request still lets the dialog close.
                if (--pendingLoads <= 0) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取余额
     */
    private void loadBalance() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("type", 1));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/userpack", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int RequestCode, String Json, Exception e) {
                if (!StringUtil.isEmpty(Json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(Json);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            // Kept as a string; onClick parses it only when the pay button is
                            // pressed.
                            gold = object.getString("gold");
                            tv_balance.setText("零钱支付（账户余额" + gold + ")");
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                }
                if (--pendingLoads <= 0) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 开始支付
     */
    private void startPay() {
        // Shown again for the payment request and dismissed at the end of its callback on every
        // outcome.
        dialog.show();
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("type", 1));
        // The chosen option, though onClick only calls this method when it is 1.
        parameters.add(new Parameter("path", payWay));
        parameters.add(new Parameter("good_id", drugId));
        parameters.add(new Parameter("from", buyType));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/userpay", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int RequestCode, String Json, Exception e) {
                if (!StringUtil.isEmpty(Json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(Json);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            Toast.makeText(context.getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
                            // Result code 100 tells the launching screen that payment succeeded
                            // before this page closes.
                            context.setResult(100);
                            context.finish();
                        } else {
                            // Non-200 codes show the server's own message and leave the page open
                            // so the user can retry.
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                        // An unparseable or empty response leaves the outcome unknown, so the user
                        // is told to check later rather than told it failed.
                        Toast.makeText(context.getApplicationContext(), "网络异常，支付结果未知，请稍后查询", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "网络异常，支付结果未知，请稍后查询", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_balance:
                // Each of the three rows marks its own icon active and the other two inactive, so
                // exactly one option appears selected at a time.
                img_balance.setImageResource(R.mipmap.login_agree_a);
                img_alipay.setImageResource(R.mipmap.login_agree_n);
                img_wechat.setImageResource(R.mipmap.login_agree_n);
                payWay = 1;
                break;
            case R.id.rl_alipay:
                img_balance.setImageResource(R.mipmap.login_agree_n);
                img_alipay.setImageResource(R.mipmap.login_agree_a);
                img_wechat.setImageResource(R.mipmap.login_agree_n);
                payWay = 2;
                break;
            case R.id.rl_wechat:
                img_balance.setImageResource(R.mipmap.login_agree_n);
                img_alipay.setImageResource(R.mipmap.login_agree_n);
                img_wechat.setImageResource(R.mipmap.login_agree_a);
                payWay = 3;
                break;
            case R.id.rl_add_bank:
                // This row only shows a not-yet-available notice and changes no state.
                Toast.makeText(context.getApplicationContext(), "该功能暂未开通", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_pay:
                // Without a balance there is nothing to compare against, so payment is blocked
                // until the balance request has succeeded.
                if (gold == null) {
                    Toast.makeText(context.getApplicationContext(), "余额获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                }
                double pay = Double.parseDouble(gold);
                if (payWay == 1) {
                    // The balance must cover the price: a balance of 50 with a price of 49.9
                    // proceeds, while a balance of 49 stops with the insufficient-balance notice.
                    if (pay < payNum) {
                        Toast.makeText(context.getApplicationContext(), "您的余额已不足", Toast.LENGTH_SHORT).show();
                    } else {
                        startPay();
                    }
                } else {//支付宝和微信暂时不接
                    Toast.makeText(context.getApplicationContext(), "当前只支持零钱支付", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
