/*
 * Collects a new phone number, checks it locally, and asks the server whether it is free to use.
 * If the number is available, the activity opens SendMegActivity with that number and then
 * requests an SMS code. The code goes to the phone stored in the application, not to the typed
 * number. When the SMS request succeeds, this screen finishes, leaving SendMegActivity on top.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.ValidateHelper;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_next;
    private MyTitleLayout myTitleLayout;
    private EditText edit_phone;
    private BaseApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
        OnBindClick();
    }



    private void OnBindClick() {
        // A click on the phone field reaches the default case in onClick and does nothing.
        edit_phone.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    private void initView() {
        myTitleLayout = (MyTitleLayout) findViewById(R.id.my_title);
        myTitleLayout.setTitle("换绑手机");
        btn_next = (Button) findViewById(R.id.btn_next);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        application = (BaseApplication) BaseApplication.getInstance();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_next:
                String phone=edit_phone.getText().toString();
                //验证手机号是否填写且格式正确
                if(StringUtil.isEmpty(phone) || !ValidateHelper.isPhoneNumberValid(phone.trim()))
                {
                    // The inner branch only decides which message to show: an empty field gets
                    // "cannot be empty", and any other failure gets "enter a correct number".
                    if(edit_phone.getText().toString().length()==0)
                    {
                        Toast.makeText(getApplicationContext(),"手机号不能为空",Toast.LENGTH_SHORT).show();
                    }else if(!ValidateHelper.isPhoneNumberValid(edit_phone.getText().toString().trim())) //验证手机号格式是否正确
                    {
                        Toast.makeText(getApplicationContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    // Reached only when the trimmed text passes ValidateHelper; the request below
                    // still sends the untrimmed field text.
                    ExaminePhone();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    public void SendCode()
    {
        List<Parameter> pa = new ArrayList<Parameter>();
        // The mobile parameter is the phone already stored in the application, trimmed, not the
        // number typed on this screen.
        pa.add(new Parameter("mobile", application.getPhone().toString().trim()));
        HttpManager.getInstance().get(pa, "http://api.shop.example:81/api/sms_code", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result,
                                       Exception error) {
                // An empty result does nothing: no toast, and the screen stays open.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject j = new JSONObject(result);
                        if (j.getInt("code") == 200) {
                            // Finishing here removes this screen from the stack, since
                            // SendMegActivity was already started before this request.
                            finish();
                        } else {
                            // A non-200 code and an unparseable body both show the same "code send
                            // failed" toast.
                            Toast.makeText(getApplicationContext(),"验证码发送失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"验证码发送失败",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * 检测手机号是否被注册
     * */
    public void ExaminePhone()
    {
        List<Parameter> pa = new ArrayList<Parameter>();
        pa.add(new Parameter("username", edit_phone.getText().toString()));
        HttpManager.getInstance().get(pa, "http://api.shop.example:81/api/check_user", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result,
                                       Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject j = new JSONObject(result);
                        int cd = j.getInt("code");
                        j.getString("msg");
                        // Code 200 is treated as "number available"; any other code shows the
                        // "already registered" toast.
                        if(cd==200)
                        {
                            Intent intent=new Intent(ChangePhoneActivity.this,SendMegActivity.class);
                            intent.putExtra("phone",edit_phone.getText().toString());
                            // The SMS request is sent only after SendMegActivity has been launched
                            // with the typed number.
                            startActivity(intent);
                            SendCode();
                        }else
                        {

                            Toast.makeText(getApplicationContext(),"该手机号已被注册",Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty response is reported as a network error, the same message used for
                    // a parse failure.
                    Toast.makeText(getApplicationContext(),"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
