/*
 * Shows the wallet balance and links to the top-up screen and the change-detail list. loadBalance
 * runs from onResume, so the balance is fetched on first display and again whenever the screen
 * returns to the front, for example when RechargeActivity closes. The endpoint depends on the
 * login type. A code-200 reply's data.gold is shown after a yuan sign, and other outcomes raise a
 * toast.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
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
 * 零钱
 */
public class PocketMoneyActivity extends BaseActivity {

    private PocketMoneyActivity context;
    private BaseApplication application;
    private MyTitleLayout title;//title
    private TextView tv_money_num;//剩余金额
    private TextView tv_withdraw_deposit;//提现按钮
    private TextView tv_top_up;//充值按钮
    /**
     * Shown once in initView and dismissed after each balance reply, so later onResume reloads run
     * without it.
     */
    private MyProcessDialog dialog;//加载显示
    private RelativeLayout rl_pocket_details;//零钱明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_money);
        context = this;
        initView();
        bindClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so application, tv_money_num and dialog are already
        // set when this runs.
        loadBalance();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("零钱");
        tv_money_num = (TextView) findViewById(R.id.tv_money_num);
        tv_withdraw_deposit = (TextView) findViewById(R.id.tv_withdraw_deposit);
        tv_top_up = (TextView) findViewById(R.id.tv_top_up);
        rl_pocket_details = (RelativeLayout) findViewById(R.id.rl_pocket_details);

        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);
        dialog.show();
    }

    private void bindClick() {
        tv_withdraw_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提现功能暂未开通
                Toast.makeText(context.getApplicationContext(), "此功能暂未开通", Toast.LENGTH_SHORT).show();
            }
        });
        tv_top_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到充值
                startActivity(new Intent(context, RechargeActivity.class));
            }
        });
        rl_pocket_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到零钱明细
                startActivity(new Intent(context, PocketDetailsActivity.class));
            }
        });
    }

    private void loadBalance() {
        // Stays empty when the login type is neither "0" nor "1".
        String urls = "";
        if (application.getLoginType().equals("0")) {
            //个采/消费
            urls = "http://api.shop.example:81/api/userpack";
        } else if (application.getLoginType().equals("1")) {
            //商家
            urls = "http://api.shop.example:81/api/business_pack";
        }
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        // Both endpoints receive type 1.
        list.add(new Parameter("type", 1));
        HttpManager.getInstance().post(list, urls, 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestId, String result, Exception error) {
                        String resultStr = "";
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    // gold is read as a string and shown unchanged, so "12.50" is
                                    // displayed as "¥12.50".
                                    resultStr = dataObject.getString("gold");
                                    tv_money_num.setText("¥" + resultStr);
                                } else {
                                    // Any code other than 200 shows the server's msg and leaves
                                    // the previous balance on screen.
                                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply keeps the old balance and shows a generic
                                // retry message.
                                Toast.makeText(context.getApplicationContext(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An empty reply also gets the retry message.
                            Toast.makeText(context.getApplicationContext(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        // Reached by every branch above, so the dialog closes whether or not the
                        // balance loaded.
                        dialog.dismiss();
                    }
                });
    }
}
