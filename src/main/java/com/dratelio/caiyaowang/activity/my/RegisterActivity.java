/*
 * Registration screen. The user enters a phone number, asks for an SMS code, types the code and a
 * password, ticks the agreement box and submits. All three clickable views go through onClick. A
 * successful code request starts a 60-second countdown that disables the code link; the timer is
 * kept in countDownTimer so onDestroy can stop it. Registration checks the input locally in a
 * fixed order, shows a progress dialog while the post runs, and closes the screen when the server
 * answers with code 200.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.webview.AgreementActivity;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.ValidateHelper;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册（药店等采购用户）：手机号、短信验证码、密码、同意用户协议
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_user_phone, et_code, et_user_password;
    private TextView gain_verify, tv_agreement;
    private CheckBox cb_agree;
    private Button btn_register;
    /**
     * Shown just before the register post and dismissed first thing in its callback, whatever the
     * outcome.
     */
    private MyProcessDialog myProcessDialog;
    /**
     * Holds the latest countdown started by DelaySend so onDestroy can cancel it. It stays null
     * until a code request succeeds.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initView must run before onBindClick, because binding sets listeners on the fields it
        // fills; otherwise they would still be null.
        initView();
        onBindClick();
    }

    private void initView() {
        MyTitleLayout myTitleLayout = (MyTitleLayout) findViewById(R.id.my_title);
        myTitleLayout.setTitle("注册");
        et_user_phone = (EditText) findViewById(R.id.et_user_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        gain_verify = (TextView) findViewById(R.id.gain_verify);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        btn_register = (Button) findViewById(R.id.btn_register);
        myProcessDialog = new MyProcessDialog(this);
    }

    private void onBindClick() {
        gain_verify.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the three views bound in onBindClick can reach this switch.
        switch (v.getId()) {
            case R.id.gain_verify:
                SendCode();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.btn_register:
                Register();
                break;
            default:
                break;
        }
    }

    /**
     * 验证手机号是否填写且格式正确
     */
    private boolean checkPhone(String phone) {
        // The checks stop at the first failure, so only one toast shows. An empty number gets the
        // empty message, never the format message.
        if (StringUtil.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!ValidateHelper.isPhoneNumberValid(phone)) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 发送短信验证码
     */
    public void SendCode() {
        // Trimmed so that spaces around the number do not fail the format check.
        String phone = et_user_phone.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mobile", phone));
        // Sends the phone as the mobile parameter in a GET. The reply JSON must hold an int code,
        // and a msg string when the code is not 200.
        HttpManager.getInstance().get(params, "http://api.shop.example:81/api/sms_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestType, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jb = new JSONObject(result);
                        // Only code 200 starts the countdown. Any other code toasts the server's
                        // msg and leaves the link enabled for a retry. An empty result or
                        // unparsable JSON shows nothing.
                        if (jb.getInt("code") == 200) {
                            DelaySend();
                        } else {
                            Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 注册
     */
    public void Register() {
        String phone = et_user_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count toward its length and
        // are sent as typed.
        String password = et_user_password.getText().toString();
        // Checks run in this order: phone, code present, password present, password length,
        // agreement. The first failure toasts and returns before any request is made.
        if (!checkPhone(phone)) {
            return;
        }
        if (StringUtil.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The length must be 6 to 11 characters inclusive: 5 is rejected, 6 and 11 pass, 12 is
        // rejected.
        if (password.length() < 6 || password.length() > 11) {
            Toast.makeText(getApplicationContext(), "请输入6-11位字母或数字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!cb_agree.isChecked()) {
            Toast.makeText(getApplicationContext(), "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog opens only after every check has passed, so an early return never leaves it
        // showing.
        myProcessDialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mobile", phone));
        params.add(new Parameter("code", code));
        params.add(new Parameter("password", password));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/register", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestType, String result, Exception error) {
                // Dismissed before parsing, so it closes on success, on a server error and on a
                // failed request alike.
                myProcessDialog.dismiss();
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // msg is read before code, so a reply without msg throws and ends in the
                        // generic failure toast even when code is 200.
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        // The server's msg is toasted in every parsed case; only code 200 also
                        // closes the screen.
                        if (jsonObject.getInt("code") == 200) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //设置倒计时，60秒内不能重复获取验证码
    private void DelaySend() {
        // Disabled first so no second code can be requested while the countdown runs.
        gain_verify.setEnabled(false);
        // 60000 ms in total, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: 59400 ms left shows 59 followed by the
                // seconds suffix.
                gain_verify.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Restores the label and re-enables the link so a new code can be requested.
                gain_verify.setText("获取验证码");
                gain_verify.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views of a destroyed screen. A null
        // field means no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
