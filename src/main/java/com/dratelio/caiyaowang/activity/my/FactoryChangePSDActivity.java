/*
 * Lets a factory user set a new password for the phone number stored in BaseApplication, using an
 * SMS verification code. Tapping the code label sends the code request and starts a 60-second
 * countdown, which replaces the label text and removes its click listener until the countdown
 * ends. Tapping the change button first posts the phone number and the typed code to the check
 * endpoint. Only a response code of 200 there leads to loadData, which validates the new password
 * and posts it together with the code. The activity closes when that second request returns 200.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryChangePSDActivity extends AppCompatActivity {

    private EditText et_code;//验证码
    private TextView gain_verify;
    private TextView et_user_phone;
    private EditText et_new_password;
    private Button btn_change;
    private ImageView img_agree;
    private BaseApplication application;
    /**
     * Set to true on every countdown tick.
     */
    private Boolean runningThree = false;
    private Boolean status = true;
    /**
     * Created for each code request; it is cancelled in onDestroy.
     */
    private CountDownTimer timerThree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_change_psd);
        initView();
        // The phone number shown here comes from the application, not from user input, and both
        // requests send it.
        String mob = application.getPhone();
        et_user_phone.setText(mob);
        OnBindClick();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they don't update gain_verify or rebind listeners after the
        // activity is gone.
        if (timerThree != null) {
            timerThree.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called again from the countdown's onFinish to restore the code label's listener, which
     * onTick removes; that call also re-sets the change button's listener.
     */
    private void OnBindClick() {
        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutCode();
            }
        });

        //验证码
        gain_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reacts only when the label shows its idle text, which is set again in onFinish;
                // while it shows a countdown such as "42秒", taps do nothing.
                String code = gain_verify.getText().toString();
                if (code.equals("获取验证码")) {
                    DelaySend();
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void loadData() {
        // Checks run in order: empty password, empty code, then length, so only the first failure
        // is toasted. A five-character password like "abcde" passes the first two checks and is
        // rejected by the third.
        List<Parameter> params = new ArrayList<Parameter>();
        String newpwd = et_new_password.getText().toString();
        String code = et_code.getText().toString();
        if (StringUtil.isEmpty(newpwd)) {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (newpwd.length() < 6) {
            Toast.makeText(getApplicationContext(), "密码不能小于6位", Toast.LENGTH_SHORT).show();
        } else {
            params.add(new Parameter("name", application.getPhone().toString().trim()));
            params.add(new Parameter("pwd", newpwd));
            params.add(new Parameter("code", code));

            HttpManager.getInstance().post(params, "http://api.pharmacy-shop.example:81/api/business_find_pwd", 0, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestID, String result, Exception exception) {
                    // An empty result, or JSON that cannot be parsed, shows nothing to the user
                    // and leaves the screen open.
                    if (!StringUtil.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String msg = jsonObject.getString("msg");
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        et_code = (EditText) findViewById(R.id.et_code);
        gain_verify = (TextView) findViewById(R.id.gain_verify);
        et_user_phone = (TextView) findViewById(R.id.et_user_phone);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        btn_change = (Button) findViewById(R.id.btn_change);
        img_agree = (ImageView) findViewById(R.id.img_agree);
        application = (BaseApplication) BaseApplication.getInstance();
    }

    /**
     * Sends the code request first and then starts a countdown of 60000 ms that ticks every 1000
     * ms.
     */
    private void DelaySend() {
        timerThree = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runningThree = true;
                // Whole seconds left, shown with the seconds suffix; 59000 ms left shows "59秒".
                gain_verify.setText((millisUntilFinished / 1000) + "秒");
                // Removes the click listener on every tick, so the label can't start a second
                // countdown before onFinish rebinds it.
                gain_verify.setOnClickListener(null);
            }

            @Override
            public void onFinish() {
                gain_verify.setText("获取验证码");
                gain_verify.setFocusable(true);
                OnBindClick();
            }
        };
        SendCode();//发送
        timerThree.start();
    }

    public void SendCode() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("mobile", et_user_phone.getText().toString().trim()));
        // The mobile parameter is read from the displayed phone label.
        HttpManager.getInstance().get(params, "http://api.pharmacy-shop.example:81/api/sms_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestID, String result, Exception exception) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The response is parsed, but the code is not shown to the user; the
                        // countdown runs whatever the result.
                        int code = jsonObject.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * First step of the change flow, which validates the SMS code on the server before loadData
     * sends the new password.
     */
    public void checkoutCode() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("username", et_user_phone.getText().toString().trim()));
        params.add(new Parameter("mobile_code", et_code.getText().toString().trim()));
        HttpManager.getInstance().post(params, "http://api.pharmacy-shop.example:81/api/check_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestID, String result, Exception exception) {
                // Unlike loadData, this callback reports each failure: an empty result shows a
                // network failure toast, bad JSON shows a parse failure toast, and any code other
                // than 200 shows the server's msg.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        if (code == 200) {
                            // The password and code checks in loadData run only after the server
                            // has accepted the code.
                            loadData();
                        } else {
                            Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(application.getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(application.getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
