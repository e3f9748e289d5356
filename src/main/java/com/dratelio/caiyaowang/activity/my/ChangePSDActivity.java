/*
 * Lets a user set a new password after phone verification, then ends the session so they must log
 * in again. The verification code and phone number arrive through the launching Intent. Tapping
 * next checks the two password entries locally and then posts them to the password endpoint. On a
 * success code, logout() posts the session token to the logout endpoint for the current login
 * type. If that also succeeds, the stored user fields are cleared and the earlier account screens
 * are closed through their static instance fields. Holding either reveal area shows that field's
 * password in plain text until the finger lifts.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePSDActivity extends BaseActivity implements View.OnClickListener ,View.OnTouchListener{
    private RelativeLayout rlBack,rel_show2,rel_show1;
    private ImageView load_pass,new_pass;
    private EditText ed_pasd,ed_acc;
    private TextView tv_next;
    private MyProcessDialog dialog;
    private boolean isHideFirst = true;
    private BaseApplication application;
    /**
     * login_type is read once in initView and later selects the logout endpoint; phone and code
     * are filled by GetIntent and sent by ChangePassword.
     */
    private String login_type,phone,code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psd);
        // initView must run first because OnBindClick attaches listeners to the views it looks up;
        // GetIntent only has to finish before the user can tap next.
        initView();
        OnBindClick();
        GetIntent();
    }

    //接上一个界面传过来的数据
    private void GetIntent() {
        Intent intent=getIntent();
        // getStringExtra returns null when the caller did not supply the extra, and that value is
        // passed unchanged into the request parameters.
        phone=intent.getStringExtra("phone");
        code=intent.getStringExtra("code");


    }

    private void OnBindClick() {
        rlBack.setOnClickListener(this);
        load_pass.setOnClickListener(this);
        new_pass.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        rel_show1.setOnClickListener(this);
        rel_show2.setOnClickListener(this);
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        load_pass = (ImageView) findViewById(R.id.gain_verify1);
        new_pass = (ImageView) findViewById(R.id.gain_verify2);
        tv_next = (TextView) findViewById(R.id.tv_next);
        ed_acc = (EditText) findViewById(R.id.et_login_account);
        ed_pasd = (EditText) findViewById(R.id.et_password);
        rel_show2 = (RelativeLayout) findViewById(R.id.rel_show2);
        rel_show1 = (RelativeLayout) findViewById(R.id.rel_show1);
        // The touch listeners drive the press-and-hold reveal in onTouch; the same two layouts
        // also get click listeners in OnBindClick.
        rel_show1.setOnTouchListener(this);
        rel_show2.setOnTouchListener(this);
        dialog = new MyProcessDialog(this);
        application = (BaseApplication) BaseApplication.getInstance();
        login_type = application.getLoginType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.rlBack:
                finish();
                break;

            case R.id.tv_next:
                // ed_acc is used here only as the second entry compared against ed_pasd; only
                // ed_pasd's text is sent to the server.
                String oldps=ed_pasd.getText().toString();//密码
                String newpas=ed_acc.getText().toString();//账号

                // Each entry must be 6 to 18 characters inclusive, so a 5- or 19-character value
                // is rejected; this code checks only the length.
                if(oldps.length()<6 || oldps.length()>18 || newpas.length()<6 || newpas.length()>18)

                {
                    Toast.makeText(getApplicationContext(), "请输入6-18位数字或字母", Toast.LENGTH_SHORT).show();
                    break;
                }else if(!oldps.equals(newpas)){
                    Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();

                }else {
                    // Reached only when both entries pass; control then falls through to the
                    // default case's break.
                    ChangePassword();
                }

            default:
                break;
        }
        
    }

    /**
     * 密码进行修改
     */
    public void ChangePassword() {
        // The dialog is dismissed at the end of the callback on every path except success, where
        // logout() takes over showing and dismissing it.
        dialog.show();
        List<Parameter> pa = new ArrayList<Parameter>();
        // The code and phone come from the Intent extras, and the new password comes from ed_pasd.
        pa.add(new Parameter("mobile_code", code));
        pa.add(new Parameter("username", phone));
        pa.add(new Parameter("password", ed_pasd.getText().toString()));
        HttpManager.getInstance().post(pa, "http://api.shop.example:81/api/find_pwd", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception error) {
                // An empty result produces no toast; only the dialog is dismissed.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        // 解析由服务端返回的JSON数据
                        JSONObject json = new JSONObject(result);
                        int cd = json.getInt("code");
                        String msg = json.getString("msg");
                        // The return skips the dismiss below; logout() shows the dialog again and
                        // dismisses it after its own request completes.
                        if (cd == 200) {
                            logout();
                            return;
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON, or lacks code or msg, ends here with a
                        // generic "result unknown" message.
                        Toast.makeText(getApplicationContext(), "密码修改结果未知，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view id selects which field is revealed: rel_show1 controls ed_acc and rel_show2
        // controls ed_pasd.
        switch (v.getId())
        {
            case R.id.rel_show1:  //密码
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        load_pass.setImageResource(R.mipmap.image_touchpass);
                        // While the finger is down, the text is shown unmasked and the icon is
                        // swapped.
                        ed_acc.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码

                        // Swapping the transformation method can move the cursor, so it is placed
                        // back at the end of the text.
                        ed_acc.setSelection(ed_acc.getText().toString().length());

                        break;
                    case MotionEvent.ACTION_UP:
                        // On lift, the text is masked again and the original icon is restored.
                        load_pass.setImageResource(R.mipmap.image_check);
                        ed_acc.setTransformationMethod(PasswordTransformationMethod.getInstance()); //不显示密码

                        ed_acc.setSelection(ed_acc.getText().toString().length());
                        break;
                }
                break;
            case R.id.rel_show2:  //密码
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        new_pass.setImageResource(R.mipmap.image_touchpass);
                        ed_pasd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
                        ed_pasd.setSelection(ed_pasd.getText().toString().length());
                        break;
                    case MotionEvent.ACTION_UP:
                        new_pass.setImageResource(R.mipmap.image_check);
                        ed_pasd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        ed_pasd.setSelection(ed_pasd.getText().toString().length());
                        break;
                }
                break;
        }
        // Returning true consumes every touch on both reveal areas.
        return true;
    }

    /**
     * Ends the server session with the current token and, on success, clears the locally stored
     * user data and closes the account screens.
     */
    private void logout()
    {
        dialog.show();
        String url="";
        // Login type "0" uses the user logout endpoint and "1" uses the merchant endpoint, as the
        // inline comments say.
        if(login_type.equals("0"))  //用户登录
        {
            url="http://api.shop.example:81/api/userLoginOut";
        }else if(login_type.equals("1")) //商户登录
        {
            url="http://api.shop.example:81/api/business_exit";
        }


        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token",application.getToken())
        );

        HttpManager.getInstance().post(parameters, url,0
                , new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result,
                                               Exception error) {
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int cd = json.getInt("code");
                                String msg = json.getString("msg");
                                // On success, uid, token, level, head and name are each reset to
                                // an empty string before any screen is closed.
                                if (cd == 200) //成功
                                {
                                    Toast.makeText(getApplicationContext(),"密码修改成功，请重新登录",Toast.LENGTH_SHORT).show();
                                    application.setUid("");
                                    application.setToken("");
                                    application.setLevel("");
                                    application.setHead("");
                                    application.setName("");
                                    // The other account screens are closed first, and then this
                                    // one, so the user leaves the whole settings flow.
                                    finishActivity();
                                    finish();


                                } else {
                                    // On a non-200 code the server's msg is shown and the stored
                                    // session data is left untouched.
                                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void finishActivity()
    {
        // Each static instance is checked for null because that screen may never have been opened
        // or may already be gone.
        if(VerifyPhoneActivity.instance !=null)
        {
            VerifyPhoneActivity.instance.finish();
        }

        if(UserAccountAcitvity.instance !=null)
        {
            UserAccountAcitvity.instance.finish();
        }

        if(SettingActivity.instance !=null)
        {
            SettingActivity.instance.finish();
        }

    }
}
