/*
 * Collects a feedback message and a contact string and posts them, with the session token, to the
 * feedback endpoint. onCreate inflates the layout, then initView looks up the views and the
 * application object, then bindclick attaches a live character counter to the message field and a
 * submit handler to the button. The submit handler checks both fields and sends the request
 * through the shared HttpManager. Its response listener either closes the screen on code 200 or
 * shows a toast explaining the failure.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class UserFeedbackActivity extends BaseActivity {



    EditText edit_num;
    EditText editText;
    Button btn;
    TextView edit_count;
    private BaseApplication application;
    MyTitleLayout mytitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        initView();
        bindclick();
    }

    /**
     * Must run before bindclick, because bindclick uses editText, edit_num, btn, edit_count and
     * application, which are only assigned here.
     */
    private void initView() {
        mytitle = (MyTitleLayout) findViewById(R.id.mytitle);
        mytitle.setTitle("意见反馈");

        application = (BaseApplication) getApplication();

        edit_num = (EditText) findViewById(R.id.edit_num);
        editText = (EditText) findViewById(R.id.edittext);
        btn = (Button) findViewById(R.id.btn_conmit);
        edit_count = (TextView) findViewById(R.id.edit_count);


    }

    private void bindclick() {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    String username = s.toString();
                    edit_count.setText(username.length()+"/200");
            }
        });
        if (editText.getText().toString().length()>200){
            Toast.makeText(application.getApplicationContext(), "最多输入200字 ",Toast.LENGTH_SHORT).show();

        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final List<Parameter> parameterList = new ArrayList<>();

                // Both fields are read at click time rather than cached, so the request carries
                // whatever the fields hold when the button is pressed.
                final String msg = editText.getText().toString();
                final String contact = edit_num.getText().toString();
                // The message is checked first, so when both fields are empty only the message
                // prompt appears; the request is sent only when StringUtil.isEmpty is false for
                // both.
                if(StringUtil.isEmpty(msg)){
                    Toast.makeText(application.getApplicationContext(), "意见不能为空", Toast.LENGTH_SHORT).show();
                }
                else if(StringUtil.isEmpty(contact)){
                    Toast.makeText(application.getApplicationContext(), "联系方式不能为空", Toast.LENGTH_SHORT).show();
                }
                else {


                    // The form fields are msg, token and contact; the token comes from the
                    // application-wide session held by BaseApplication.
                    parameterList.add(new Parameter("msg", msg));
                    parameterList.add(new Parameter("token", application.getToken()));
                    parameterList.add(new Parameter("contact", contact));
                    String url = "http://api.shop.example:81/api/feedback";
                    HttpManager.getInstance().post(parameterList, url, 0
                            , new OnHttpResponseListener() {
                                @Override
                                public void onHttpResponse(int requestCode, String result, Exception error) {
                                    // The listener ignores requestCode and error and decides only
                                    // from the body string; an empty body is treated like a
                                    // network failure and shows the generic retry toast.
                                    if (!StringUtil.isEmpty(result)) {



                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            int code = jsonObject.getInt("code");
                                            // Code 200 closes the activity without a success
                                            // toast; any other code shows the server's own msg
                                            // text.
                                            if(code==200) {
                                                finish();
                                            }
                                            else {
                                                // This local msg shadows the outer one and holds the
                                                // server's reply text, not the user's input.
                                                String msg = jsonObject.getString("msg");
                                                Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // A body that is not JSON, or that lacks an integer
                                            // code or a msg string, ends up here and shows the
                                            // same retry toast as an empty body.
                                            e.printStackTrace();
                                            Toast.makeText(application.getApplicationContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }




                                    } else {
                                        Toast.makeText(application.getApplicationContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                }
            }
        });
    }


}
