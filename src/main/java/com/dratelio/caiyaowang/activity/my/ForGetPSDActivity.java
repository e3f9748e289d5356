/*
 * Resets a forgotten password in three network steps driven by two clicks. Tapping gain_verify
 * calls SendCode, which requests an SMS code for the typed phone. On code 200 it starts
 * DelaySend's 60-second countdown, which keeps the button from being tapped again until it ends.
 * Tapping btn_conmit calls Checkout, which validates the three fields and checks the SMS code on
 * the server; only on code 200 does it hand on to ChangePSD to submit the new password. The
 * progress dialog is shown in Checkout and stays up across both requests until one of the
 * callbacks dismisses it.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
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

public class ForGetPSDActivity extends AppCompatActivity {
    private EditText et_user_phone, et_code, et_user_password;
    private TextView gain_verify;
    private Button btn_conmit;
    private MyProcessDialog myProcessDialog;
    private Boolean runningThree = false;
    /**
     * Kept in a field so onDestroy can cancel a running countdown; it stays null until the first
     * successful SMS request.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_get_psd);
        initView();
        onBindClick();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // gain_verify after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void onBindClick() {
        btn_conmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Checkout();
            }
        });

        gain_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCode();
            }
        });

    }

    private void initView() {
        MyTitleLayout myTitleLayout = (MyTitleLayout) findViewById(R.id.my_title);
        myTitleLayout.setTitle("找回密码");

        et_user_phone = (EditText) findViewById(R.id.et_user_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        btn_conmit = (Button) findViewById(R.id.btn_conmit);
        myProcessDialog = new MyProcessDialog(this);
        gain_verify = (TextView) findViewById(R.id.gain_verify);


    }

    /**
     * Fields are checked in the order phone, code, password, password length. The first failure
     * shows its toast and returns before any request is made.
     */
    public void Checkout() {
        final String phone = et_user_phone.getText().toString();
        final String code = et_code.getText().toString();
        final String password = et_user_password.getText().toString();

        if (StringUtil.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked: 6 to 11 characters inclusive pass, so "12345" is rejected
        // and "123456" goes on.
        if (password.length() < 6 || password.length() > 11) {
            Toast.makeText(getApplicationContext(), "请输入6-11位字母或数字", Toast.LENGTH_SHORT).show();
            return;
        }



        // Shown before the request. On success the callback below returns without dismissing it,
        // leaving ChangePSD's callback to close it.
        myProcessDialog.show();
        final List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("username", phone));
        params.add(new Parameter("mobile_code", code));

        // Only username and mobile_code are sent here; the password reaches ChangePSD through the
        // captured final locals.
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/check_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestType, String result, Exception error) {
                // An empty result, a non-200 code or a JSONException from a missing "msg" or
                // "code" key all fall through to the dismiss below. Only the non-200 case shows a
                // toast, with the server's msg.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String msg = jsonObject.getString("msg");
                        int resultCode = jsonObject.getInt("code");
                        if (resultCode == 200) {
                            ChangePSD(phone, password, code);
                            return;
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myProcessDialog.dismiss();
            }
        });

    }

    /**
     * Second step, reached only after check_code returned 200; it sends the phone, the new
     * password and the same SMS code to find_pwd.
     */
    public void ChangePSD(String phone, String password, String code) {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("username", phone));
        params.add(new Parameter("password", password));
        params.add(new Parameter("mobile_code", code));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/find_pwd", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestType, String result, Exception error) {
                // Dismissed first, so every outcome of this request, including an empty result,
                // closes the dialog shown in Checkout.
                myProcessDialog.dismiss();
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int resultCode = jsonObject.getInt("code");
                        // On any other code nothing is shown and the form stays open for another
                        // try.
                        if (resultCode == 200) {
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Only a non-empty phone is required before the request, and it is sent as a GET parameter
     * named "mobile".
     */
    public void SendCode() {
        final String phone = et_user_phone.getText().toString();

        if (StringUtil.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }


        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mobile", phone));
        HttpManager.getInstance().get(params, "http://api.shop.example:81/api/sms_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestType, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jb = new JSONObject(result);
                        int code = jb.getInt("code");
                        String msg = jb.getString("msg");
                        // Any non-200 code shows the same fixed toast, not the server's msg.
                        if (code == 200) {
                            DelaySend();
                        } else {
                            Toast.makeText(getApplicationContext(), "同一手机号短信不能超过五条", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    //设置倒计时
    private void DelaySend() {

        // Runs for 60 seconds with a tick each second; onTick shows the whole seconds left, so
        // 45300 ms reads "45秒".
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                runningThree = true;
                gain_verify.setText(millisUntilFinished / 1000 + "秒");
                // Clearing the listener on every tick keeps the button from requesting another
                // code while the countdown runs; onFinish attaches a listener again.
                gain_verify.setOnClickListener(null);


            }

            @Override
            public void onFinish() {
                gain_verify.setText("获取验证码");
                gain_verify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendCode();
                    }
                });

            }
        }.start();
    }
}
