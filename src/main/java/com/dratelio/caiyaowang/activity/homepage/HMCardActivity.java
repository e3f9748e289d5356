/*
 * Shows the logged-in account's name, phone and balance, and links to a message box and a recharge
 * screen. The loading dialog is created and shown once in initView. loadData then runs on every
 * onResume, so the balance refreshes after returning from recharge, and its response handler fills
 * the three text views and dismisses the dialog. The application's login type, "0" or "1", picks
 * the balance endpoint, the message-box screen, and the JSON field that holds the name.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactoryMessageBoxActivity;
import com.dratelio.caiyaowang.activity.my.MsgBoxActivity;
import com.dratelio.caiyaowang.activity.my.RechargeActivity;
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

public class HMCardActivity extends BaseActivity {

    /**
     * Kept as a field so the anonymous listeners can use the activity as a Context.
     */
    private HMCardActivity context;
    private MyProcessDialog dialog;
    private MyTitleLayout my_title;
    private RelativeLayout rl_mother_card;
    private TextView tv_name, price, phone;
    private BaseApplication application;
    private Button btn_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hm_card);
        context = this;
        initView();
        OnBindclick();

    }


    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("海澜汇民医保卡");
        tv_name = (TextView) findViewById(R.id.tv_name);
        price = (TextView) findViewById(R.id.price);
        phone = (TextView) findViewById(R.id.phone);
        rl_mother_card = (RelativeLayout) findViewById(R.id.rl_mother_card);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        application = (BaseApplication) BaseApplication.getInstance();
        // Shown here rather than in loadData, so only the first load displays it. Every response
        // dismisses it, so later reloads on resume run without a visible progress indicator.
        dialog = new MyProcessDialog(context);
        dialog.show();
    }

    private void OnBindclick() {
        rl_mother_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login type "0" opens MsgBoxActivity and "1" opens FactoryMessageBoxActivity; any
                // other value makes the click do nothing.
                if (application.getLoginType().equals("0")) {
                    startActivity(new Intent(context, MsgBoxActivity.class));
                } else if (application.getLoginType().equals("1")) {
                    startActivity(new Intent(context, FactoryMessageBoxActivity.class));
                }

            }
        });
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HMCardActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the token and type "1" to the endpoint chosen by login type and updates the header
     * views from the reply. It runs on every resume, so the shown balance reflects the latest
     * server state.
     */
    private void loadData() {

        String url1 = "";
        if (application.getLoginType().equals("0")) {
            url1 = "http://api.pharmacy.example:81/api/member_money";
        } else if (application.getLoginType().equals("1")) {
            url1 = "http://api.pharmacy.example:81/api/business_money";
        }

        List<Parameter> list1 = new ArrayList<>();
        list1.add(new Parameter("token", application.getToken()));
        list1.add(new Parameter("type", "1"));

        HttpManager.getInstance().post(list1, url1, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestcode, String result, Exception error) {

                // An empty result skips parsing but still reaches dismiss below. A JSONException
                // also falls through to dismiss after its stack trace is printed.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String msg = object.getString("msg");
                        int code = object.getInt("code");

                        // Only code 200 updates the views; any other code leaves the previously
                        // displayed values in place.
                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            String mobile = data.getString("mobile");
                            String gold = data.getString("gold");
                            String name = "";
                            // Login type "0" responses carry the name under "truename" and "1"
                            // responses under "name". For any other type, the label shows "姓名："
                            // followed by nothing.
                            if (application.getLoginType().equals("0")) {
                                name = data.getString("truename");
                            } else if (application.getLoginType().equals("1")) {
                                name = data.getString("name");
                            }
                            tv_name.setText("姓名：" + name);
                            phone.setText(mobile);
                            // The balance string is shown as received with a "¥" prefix; for
                            // example, gold "12.50" becomes "¥12.50".
                            price.setText("¥" + gold);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }
}
