/*
 * Confirms a phone number change with an SMS code. The new number comes in the Intent, the code is
 * sent to the account's current number, and change_mobile is posted with both numbers and the
 * typed code. A 60-second CountDownTimer, started when the screen opens and restarted on each
 * send, blocks the get-code tap until its text reads 获取验证码 again. onDestroy cancels the timer so
 * it stops ticking once the screen is gone.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMegActivity extends BaseActivity implements View.OnClickListener {
Button btn_finish;
TextView tv_get_code,text_test;
private MyTitleLayout my_title;
    private EditText edit_code;
    private BaseApplication application;
    private String newphone;
    private CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meg);
        // The timer starts before initView. This still works because CountDownTimer delivers its
        // first tick through the main-thread handler after onCreate returns, when tv_get_code is
        // already set. The get-code text is therefore blocked for the first 60 seconds.
        DelaySend();
        initView();
        loadData();
        GetIntent();
        onBindClick();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void GetIntent() {
        newphone = getIntent().getStringExtra("phone");
    }

    private void loadData() {
        // Shows the account's current number, not the new one from the Intent, because SendCode
        // sends the code to the current number.
        text_test.setText("请输入"+application.getPhone().toString()+"收的短信验证码");
    }
    private void onBindClick() {
    btn_finish.setOnClickListener(this);
    tv_get_code.setOnClickListener(this);
    }

    private void initView() {
        btn_finish= (Button) findViewById(R.id.btn_finish);
        tv_get_code= (TextView) findViewById(R.id.tv_get_code);
        edit_code= (EditText) findViewById(R.id.edit_code);
        text_test= (TextView) findViewById(R.id.text_test);
        my_title= (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("换绑手机");
        application = (BaseApplication) BaseApplication.getInstance();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_finish:
                if (!StringUtil.isEmpty(edit_code.getText().toString())){
                    ChangePhone();
                }else {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_get_code:
                // 倒计时结束后才能重新获取
                if (tv_get_code.getText().toString().equals("获取验证码")) {
                    // The countdown restarts before the request goes out, so repeated taps are
                    // blocked even while the request is still pending.
                    DelaySend();
                    SendCode();
                }
                break;

        }
    }
    private void DelaySend() {
        if (timer != null) {
            timer.cancel();
        }
        // Runs 60000 ms with one tick per second; each tick shows the whole seconds left, e.g.
        // 45300 ms becomes 45秒.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_code.setText(millisUntilFinished/1000+"秒");
            }
            @Override
            public void onFinish() {
                tv_get_code.setText("获取验证码");
            }
        }.start();
    }

    public void SendCode() {
        List<Parameter> list= new ArrayList<>();
        list.add(new Parameter("mobile", application.getPhone().toString().trim()));
        HttpManager.getInstance().get(list,"http://api.shop.example:81/api/sms_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int code, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        // The code value is only read to check that the reply parses. Any reply
                        // with an integer code restarts the 60-second countdown, while a missing
                        // code field throws and leaves the running countdown as it is.
                        new JSONObject(result).getInt("code");
                        DelaySend();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Sends the current number as username, the new one from the Intent as newmobile, and the
     * typed code. Code 200 closes the screen; any other code or a JSON error shows 修改失败, and an
     * empty reply shows nothing.
     */
    public void ChangePhone() {
        List<Parameter> list= new ArrayList<>();
        String newphone1 = application.getPhone();
        String code = edit_code.getText().toString();
        list.add(new Parameter("username",newphone1 ));
        list.add(new Parameter("newmobile", newphone));
        list.add(new Parameter("mobile_code", code));
        HttpManager.getInstance().post(list,"http://api.shop.example:81/api/change_mobile", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int code, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code1 = object.getInt("code");
                        if (code1 == 200) {
                            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }
}
