/*
 * Confirms a phone number by SMS code before letting the user set a new password. The user enters
 * a number and taps the send button, which validates the number, starts a 60-second countdown on
 * that button and requests a code. Tapping next posts the number and the typed code for checking,
 * and a 200 reply opens ChangePSDActivity carrying both values. The countdown timer is a field
 * shared between the click handler and onDestroy, which cancels it. ExaminePhone is a second entry
 * that first checks the number with the server, then runs the same countdown-and-send pair.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dratelio.caiyaowang.utils.ValidateHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号，通过后进入修改密码
 */
public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen, set in onCreate. onDestroy clears it only while it still
     * points at this object, so destroying an older instance does not wipe a newer one.
     */
    public static VerifyPhoneActivity instance;
    private TextView tv_userphone, tv_gain_verify, tv_next;
    private RelativeLayout rlBack;
    private String phone;
    private LinearLayout line_edit, line_tv;
    private BaseApplication application;
    private String TAG = "TAG";
    private EditText et_user_phone;
    private EditText et_code;
    private EditText editText;
    private int type;
    private int type1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        instance = this;
        application = (BaseApplication) BaseApplication.getInstance();
        initView();
        BindClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer holds this activity and keeps calling onTick; cancelling it stops view updates
        // after the screen is gone. It stays null until the first send.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (instance == this) {
            instance = null;
        }
    }

    private void BindClick() {
        tv_next.setOnClickListener(this);
        tv_gain_verify.setOnClickListener(this);
        rlBack.setOnClickListener(this);
    }

    private void initView() {
        et_user_phone = (EditText) findViewById(R.id.et_user_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_gain_verify = (TextView) findViewById(R.id.gain_verify);
        tv_next = (TextView) findViewById(R.id.tv_next);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        // Looks up the same view id as et_user_phone, so both fields refer to one input.
        editText = (EditText) findViewById(R.id.et_user_phone);
        tv_userphone = (TextView) findViewById(R.id.tv_user_phone);
        line_edit = (LinearLayout) findViewById(R.id.line_edit);
        line_tv = (LinearLayout) findViewById(R.id.line_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                finish();
                break;
            case R.id.gain_verify:
                // Trimmed, so a number typed with surrounding spaces still validates and is sent
                // without them.
                String account = et_user_phone.getText().toString().trim();
                if (account.length() == 0) {
                    Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!ValidateHelper.isPhoneNumberValid(account)) {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Acts only while the button shows the idle label. During a countdown the
                    // label is a seconds value, so a stray tap cannot start a second timer or
                    // request a second code. The countdown starts before the request and keeps
                    // running even if sending then fails.
                    if (tv_gain_verify.getText().toString().equals("获取验证码")) {
                        DelaySend();
                        SendCode();
                    }
                }
                break;
            case R.id.tv_next:
                // Only emptiness is checked here; the server decides in VerifyCode whether the
                // code is correct.
                if (et_code.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyCode();
                }
                break;

            default:
                break;
        }
    }

    private void DelaySend() {
        // 60 s in total with a tick each second. The label shows the remaining time in whole
        // seconds by integer division, e.g. 59400 ms left shows 59秒.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runningThree = true;
                tv_gain_verify.setText(millisUntilFinished / 1000 + "秒");
                // Removing the listener on every tick blocks taps while counting. onFinish
                // re-attaches this activity and restores the exact idle label that onClick
                // compares against.
                tv_gain_verify.setOnClickListener(null);
            }

            @Override
            public void onFinish() {
                tv_gain_verify.setText("获取验证码");
                tv_gain_verify.setOnClickListener(VerifyPhoneActivity.this);
            }
        }.start();
    }

    private Boolean runningThree = false;
    private CountDownTimer countDownTimer;

    /**
     * An empty body, unparsable JSON or any code other than 200 all show the same send-failed
     * toast. A successful send shows nothing.
     */
    public void SendCode() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("mobile", et_user_phone.getText().toString().trim()));
        HttpManager.getInstance().get(params, "http://api.shop.example:81/api/sms_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    JSONObject jsonObjects;
                    try {
                        jsonObjects = new JSONObject(resultJson);
                        if (jsonObjects.getInt("code") != 200) {
                            Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void VerifyCode() {
        List<Parameter> params = new ArrayList<>();
        // The phone is trimmed but the code is sent as typed, and that same untrimmed code is
        // forwarded to the next screen.
        params.add(new Parameter("username", et_user_phone.getText().toString().trim()));
        params.add(new Parameter("mobile_code", et_code.getText().toString()));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/check_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    JSONObject data;
                    try {
                        data = new JSONObject(resultJson);
                        int code = data.getInt("code");
                        // A missing "msg" throws here, even alongside code 200, and the user then
                        // sees the generic retry toast instead of moving on.
                        String msg = data.getString("msg");
                        if (code == 200) {
                            // This screen stays on the back stack under the password change; only
                            // the server's 200 decides the move.
                            Intent intent = new Intent(VerifyPhoneActivity.this, ChangePSDActivity.class);
                            intent.putExtra("phone", et_user_phone.getText().toString().trim());
                            intent.putExtra("code", et_code.getText().toString());
                            startActivity(intent);
                        } else {
                            // For any other code the server's own message is shown.
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                        Log.i(TAG, "" + code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), "验证失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "验证失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the number untrimmed. A 200 reply starts the countdown and then sends a code, in the
     * same order as the button path. Other codes toast that the number is already registered, and
     * an empty reply or bad JSON shows the user nothing.
     */
    public void ExaminePhone() {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("username", et_user_phone.getText().toString()));
        HttpManager.getInstance().get(params, "http://api.shop.example:81/api/check_user", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    JSONObject jsonObjects;
                    try {
                        jsonObjects = new JSONObject(resultJson);
                        int code = jsonObjects.getInt("code");
                        if (code == 200) {
                            DelaySend();
                            SendCode();
                        } else {
                            Toast.makeText(getApplicationContext(), "该手机号已被注册", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
}
