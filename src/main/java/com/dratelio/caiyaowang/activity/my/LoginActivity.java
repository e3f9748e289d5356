/*
 * Logs a user in as one of two account kinds and stores the session in the application object. On
 * start it reads a "type" extra, then at once shows a dialog whose two buttons set login_type to 0
 * or 1. That value picks the login endpoint, whether registration is offered and which response
 * fields are read. login posts the phone and password. On code 200 it copies the returned data
 * into BaseApplication, sets a result for the caller, sends broadcasts so other screens refresh,
 * closes MedicineGroupActivity and finishes.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.MedicineGroupActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.ValidateHelper;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout rlBack;
    private ImageView img_change_show, img_qq, img_wechat, img_xinlang;
    private EditText et_password, et_login_account;
    private TextView tv_forget_password, tv_register;
    private Button tv_login;
    private LinearLayout ll_hint_three;
    private MyProcessDialog dialog;
    private BaseApplication application;
    /**
     * Read from the "type" extra, defaulting to 0. Values 5 and 7 change the account-type dialog
     * labels, and 2 changes how the success path finishes.
     */
    private int type;
    private boolean passwordIsShow = false;

    /**
     * Either 0 or 1, set by the account-type dialog and left at 0 if neither button is pressed; it
     * selects the endpoint in login and the branch in the response handler.
     */
    private int login_type = 0;
    /**
     * Set to this in onCreate before initView, which builds its dialogs with it.
     */
    private LoginActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // On API 21 and above the status bar is painted white and asks for dark icons through
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                    this.getResources().getColor(R.color.white)
            );
            View vv = window.getDecorView();
            vv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
        // Must run before initView, which reads type to label the account-type dialog.
        getLastIntent();
        initView();
        bindClick();
    }


    /**
     * 接收上一个传过来的值
     */
    private void getLastIntent() {
        type = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        img_change_show = (ImageView) findViewById(R.id.img_change_show);
        et_password = (EditText) findViewById(R.id.et_password);
        et_login_account = (EditText) findViewById(R.id.et_login_account);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_login = (Button) findViewById(R.id.tv_login);
        ll_hint_three = (LinearLayout) findViewById(R.id.ll_hint_three);
        img_wechat = (ImageView) findViewById(R.id.img_wechat);
        img_qq = (ImageView) findViewById(R.id.img_qq);
        img_xinlang = (ImageView) findViewById(R.id.img_xinlang);
        dialog = new MyProcessDialog(context);
        // Cast to BaseApplication so the dialog listeners and the login callback can use its
        // session setters.
        application = (BaseApplication) BaseApplication.getInstance();

        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle("温馨提示");
        customDialog.setContent("请选择账户类型");

        // Button labels depend on type: 5 gives 药厂 and 医院, 7 gives 销售 and 采购, and any other value
        // gives 药厂 and 药店.
        if (type == 5) {
            customDialog.setOkText("药厂");
            customDialog.setCancelText("医院");
        } else if (type == 7) {
            customDialog.setOkText("销售");
            customDialog.setCancelText("采购");
        } else {
            customDialog.setOkText("药厂");
            customDialog.setCancelText("药店");
        }

        customDialog.showDialog();
        // The negative listener chooses login_type 1 and the cancel listener chooses 0. Each also
        // stores the choice in the application object as a string.
        customDialog.setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_type = 1;
                customDialog.dismissDialog();
                application.setLoginType(login_type + "");
            }
        });

        customDialog.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_type = 0;
                customDialog.dismissDialog();
                application.setLoginType(login_type + "");
            }
        });
    }

    private void bindClick() {
        rlBack.setOnClickListener(this);
        img_change_show.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        img_wechat.setOnClickListener(this);
        img_qq.setOnClickListener(this);
        img_xinlang.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlBack:
                finish();
                break;
            case R.id.img_change_show:
                // Both branches flip passwordIsShow. HideReturnsTransformationMethod shows the
                // typed characters as plain text, and PasswordTransformationMethod masks them
                // again.
                if (passwordIsShow) {
                    img_change_show.setImageResource(R.mipmap.show_password_n);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordIsShow = !passwordIsShow;
                } else {
                    img_change_show.setImageResource(R.mipmap.show_password_a);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordIsShow = !passwordIsShow;
                }
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(LoginActivity.this, ForGetPSDActivity.class));
                break;
            case R.id.tv_register:
                // Registration in the app is offered only for login_type 0; login_type 1 gets a
                // dialog pointing to the website instead.
                if (login_type == 0) {
                    startActivity(new Intent(context, RegisterActivity.class));
                } else if (login_type == 1) {
                    final CustomDialog dialog = new CustomDialog(context);
                    dialog.setTitle("温馨提示");
                    dialog.setContent("手机端不能注册药厂用户\n请前往电脑端注册\nhttp://www.shop.example");
                    dialog.setNegativeButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissDialog();
                        }
                    });
                    dialog.showDialog();
                }

                break;
            case R.id.tv_login:
                login();
                break;
            // The three social-login icons only show a not-available toast.
            case R.id.img_wechat:
                Toast.makeText(context.getApplicationContext(), "该功能暂未开通", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_qq:
                Toast.makeText(context.getApplicationContext(), "该功能暂未开通", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_xinlang:
                Toast.makeText(context.getApplicationContext(), "该功能暂未开通", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 登陆的接口方法
     */
    private void login() {
        // Shown before validation, so the invalid-phone branch below has to dismiss it itself.
        String login_url;
        dialog.show();
        // login_type 0 posts to userLogin; any other value posts to business_login.
        if (login_type == 0) {
            login_url = "http://api.shop.example:81/api/userLogin";
        } else {
            login_url = "http://api.shop.example:81/api/business_login";
        }
        // Both values are trimmed. Only the account is validated, as a phone number by
        // ValidateHelper, and the password is sent even if empty.
        final String account = et_login_account.getText().toString().trim();
        String password = et_password.getText().toString().trim();

        if (!ValidateHelper.isPhoneNumberValid(account)) {
            Toast.makeText(context.getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } else {
            List<Parameter> params = new ArrayList<>();
            params.add(new Parameter("username", account));
            params.add(new Parameter("password", password));
            HttpManager.getInstance().post(params, login_url, 0, new OnHttpResponseListener() {

                @Override
                public void onHttpResponse(int requestType, String result, Exception error) {
                    // An empty result is treated as a network failure: a toast is shown, the
                    // dialog is dismissed and the screen stays open.
                    if (!StringUtil.isEmpty(result)) {
                        try {
                            JSONObject jb = new JSONObject(result);
                            int resultCode = jb.getInt("code");
                            String msg = jb.getString("msg");
                            if (resultCode == 200) {
                                if (login_type == 0) {//药店

                                    // MedicineGroupActivity is closed and the toast shown before
                                    // any field is read, so both have already happened if a key
                                    // turns out to be missing.
                                    closeActivity();
                                    Toast.makeText(context.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                    // Keys here are upper case except has_bank. Any missing key
                                    // throws JSONException, which the catch below turns into a
                                    // failure toast and finish, keeping the values stored before
                                    // it.
                                    JSONObject login_data = jb.getJSONObject("data");
                                    application.setIdentity(login_data.getInt("IDENTITYID"));
                                    Log.i("TAG", "身份标识 " + login_data.getInt("IDENTITYID"));
                                    application.setUid(login_data.getString("UID"));
                                    application.setToken(login_data.getString("UTOKEN"));
                                    application.setLevel(login_data.getString("RANK"));
                                    application.setLoginType("0");
                                    application.setHead(login_data.getString("UHEAD"));
                                    application.setName(login_data.getString("NNAME"));
                                    application.setAccount(login_data.getInt("has_bank"));
                                    Intent intent = new Intent();
                                    intent.putExtra("login", "succeed");
                                    // The two success branches set 11005 and 11006 respectively,
                                    // so the caller can tell which login path succeeded.
                                    setResult(11005, intent);

                                    Intent intent2 = new Intent();
                                    // These broadcasts carry name "updata" for receivers
                                    // registered on these actions. MainActivity receives
                                    // "login_factory" from both branches.
                                    intent2.setAction("com.dratelio.caiyaowang.fragment.ShareFragment");
                                    intent2.putExtra("name", "updata");
                                    context.sendBroadcast(intent2);
                                    Intent intent3 = new Intent();
                                    intent3.setAction("com.dratelio.caiyaowang.fragment.OrdinaryFragment");
                                    intent3.putExtra("name", "updata");
                                    context.sendBroadcast(intent3);

                                    //通知 MainActivity 改变
                                    Intent main_intent = new Intent();
                                    main_intent.setAction("com.dratelio.caiyaowang.MainActivity");
                                    main_intent.putExtra("name", "login_factory");
                                    context.sendBroadcast(main_intent);
                                    // With type 2 the screen finishes and returns here without
                                    // reaching dialog.dismiss at the end of the callback. Other
                                    // types fall through to the finish call below.
                                    if (type == 2) {
                                        finish();
                                        return;
                                    }

                                } else if (login_type == 1) {//药厂
                                    closeActivity();
                                    Toast.makeText(context.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                    // Keys on this path differ from the path above, for example
                                    // "id" instead of "UID" and "logo" instead of "UHEAD".
                                    JSONObject login_data = jb.getJSONObject("data");
                                    application.setUid(login_data.getString("id"));
                                    application.setLoginType("1");
                                    application.setToken(login_data.getString("token"));
                                    application.setName(login_data.getString("name"));
                                    application.setHead(login_data.getString("logo"));
                                    application.setPhone(login_data.getString("mobile"));
                                    int identity = login_data.getInt("identity_id");
                                    application.setIdentity(identity);
                                    if (identity == 2) {
                                        application.setIdentity(2);
                                    } else if (identity == 3) {
                                        application.setIdentity(3);
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("login", "succeed");
                                    setResult(11006, intent);
                                    // finish only schedules closing, so the broadcast below is
                                    // still sent. Unless type is 2, the later finish call runs as
                                    // well.
                                    finish();

                                    //通知 MainActivity 改变
                                    Intent main_intent = new Intent();
                                    main_intent.setAction("com.dratelio.caiyaowang.MainActivity");
                                    main_intent.putExtra("name", "login_factory");
                                    context.sendBroadcast(main_intent);
                                    if (type == 2) {
                                        return;
                                    }
                                }
                                finish();

                            } else {
                                // A non-200 code shows the server's msg and leaves the screen open
                                // for another try.
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed or incomplete response finishes the screen after the
                            // toast, unlike a non-200 code, which keeps it open.
                            Toast.makeText(context.getApplicationContext(), "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            finish();
                        }


                    } else {
                        Toast.makeText(context.getApplicationContext(), "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // 登录成功后关闭 MedicineGroupActivity
    public void closeActivity() {
        // Called at the start of both success branches. It does nothing when
        // MedicineGroupActivity.intence is null.
        if (MedicineGroupActivity.intence != null)
            MedicineGroupActivity.intence.finish();
    }
}
