/*
 * Shows the settings screen and fills its profile header from the server. onCreate finds the
 * views, wires the clicks, parses the stored login type into login_type and shows a progress
 * dialog. Each onResume then fetches the profile with the saved token. Login type "0" parses the
 * reply through Gson into a UserInfoBean, and "1" reads it with org.json; both fill the avatar,
 * nickname and phone views and then dismiss the dialog. The fetched values stay in fields so the
 * account row can pass them on as extras. Logout posts the token to an endpoint picked by
 * login_type, clears the session values in BaseApplication on code 200, sets result 1111 and
 * finishes.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.UserInfoBean;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.GlideCircleTransform;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_logout;
    private BaseApplication application;
    /**
     * Always this activity; it is assigned before initView because the logout progress dialog is
     * built from it there.
     */
    private SettingActivity context;
    /**
     * Progress dialog used only while logout runs, kept apart from myProcessDialog, which covers
     * the profile load.
     */
    private MyProcessDialog dialog;
    private RelativeLayout rel_about, rel_feedback, rel_remove, rel_account;
    private Intent intent;
    /**
     * Last profile parsed for login type "0". It stays null until a reply arrives, and onClick
     * checks for that before reading it.
     */
    private UserInfoBean userInfoBean;
    private String photo;
    private TextView user_nickname, user_name;
    private RoundImageView user_image_image;
    /**
     * Parsed once in onCreate and kept at 0 when the stored login type is empty, so logout then
     * uses the type-0 endpoint.
     */
    private int login_type = 0;
    private MyTitleLayout title;
    /**
     * Static handle to the live screen, cleared in onDestroy only if it still points at this
     * object, so destroying an older copy leaves a newer one registered.
     */
    public static SettingActivity instance;
    private RelativeLayout user_Details;
    private MyProcessDialog myProcessDialog;
    /**
     * Filled only by loadFactoryData; they are the fallback extras for the account row.
     */
    private String name, mobile;
    private ImageView img_right_arrow_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        instance = this;
        context = this;
        // initView must come first: it assigns application, read on the next lines, and the views
        // that bindClick attaches listeners to.
        initView();
        bindClick();
        if (!StringUtil.isEmpty(application.getLoginType())) {
            login_type = Integer.parseInt(application.getLoginType());
        }

        // Closed by whichever load callback onResume starts, once its response arrives.
        myProcessDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the profile is fetched again after the user comes
        // back from a child screen. The stored string is compared here rather than login_type.
        if (application.getLoginType().equals("0")) {


            loadData();
        } else if (application.getLoginType().equals("1")) {
            // Hidden because a tap on user_Details does nothing unless the login type is "0", as
            // onClick shows.
            img_right_arrow_info.setVisibility(View.GONE);
            loadFactoryData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * GETs the profile with the token as its only parameter and maps the whole reply onto
     * UserInfoBean. Only code 200 updates the views, but the dialog is dismissed for any reply,
     * empty or not.
     */
    private void loadData() {
        List<Parameter> parameterList = new ArrayList<Parameter>();
        parameterList.add(new Parameter("token", application.getToken()));

        HttpManager.getInstance().get(parameterList, "http://api.shop.example:81/api/msglist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    Gson gson = new Gson();
                    userInfoBean = gson.fromJson(result, UserInfoBean.class);

                    if (userInfoBean.getCode() == 200) {
                        photo = userInfoBean.getData().getPhoto();
                        // The server returns a path, so the image host is put in front of it. For
                        // example, a path "/up/a.jpg" becomes that host followed by "/up/a.jpg".
                        photo = "http://203.0.113.10:81" + photo;
                        Log.i("TAG","photo"+photo);

                        // Glide crops the image to the centre and makes it round with
                        // GlideCircleTransform; head_default shows until it loads.
                        Glide.with(SettingActivity.this).load(photo)
                                .centerCrop()
                                .transform(new BitmapTransformation[]{new GlideCircleTransform(SettingActivity.this)})
                                .placeholder(R.mipmap.head_default)
                                .into(user_image_image);

                        user_nickname.setText(userInfoBean.getData().getNickname());
                        user_name.setText(userInfoBean.getData().getUsername());
                        // The username doubles as the phone number kept in BaseApplication.
                        application.setPhone(userInfoBean.getData().getUsername());

                    }
                }
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * Same token GET for login type "1", but it reads code, msg and the data object field by
     * field. A JSONException is only printed, and the dialog is still dismissed.
     */
    private void loadFactoryData() {
        List<Parameter> parameterList = new ArrayList<Parameter>();
        parameterList.add(new Parameter("token", application.getToken()));

        HttpManager.getInstance().get(parameterList, "http://api.shop.example:81/api/business_info", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            name = data.getString("name");
                            mobile = data.getString("mobile");
                            user_nickname.setText(name);
                            user_name.setText(mobile);
                            String logoUrl = data.getString("logo");
                            // Removes every backslash from the logo value before Picasso gets it
                            // as a URL.
                            logoUrl = logoUrl.replace("\\", "");
                            // The logo is scaled to 50 dp on each side, turned into pixels by
                            // DisplayUtil.dip2px. The zanwu image serves as both the placeholder
                            // and the error image.
                            Picasso.with(context)
                                    .load(logoUrl)
                                    .resize(DisplayUtil.dip2px(context, 50.0F), DisplayUtil.dip2px(context, 50.0F))
                                    .error(R.mipmap.zanwu)
                                    .placeholder(R.mipmap.zanwu)
                                    .into(user_image_image);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * Looks up every view and builds both progress dialogs. Everything else in the class uses
     * these fields, so onCreate calls this before anything else.
     */
    private void initView() {
        myProcessDialog = new MyProcessDialog(this);
        title = findViewById(R.id.title);
        title.setTitle("设置");
        btn_logout = findViewById(R.id.btn_logout);
        // Taken from the BaseApplication singleton; it supplies the token, login type and session
        // values.
        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);
        rel_about = findViewById(R.id.rel_about);
        img_right_arrow_info = findViewById(R.id.img_right_arrow_info);
        rel_feedback = findViewById(R.id.rel_feedback);
        rel_remove = findViewById(R.id.rel_remove);
        rel_account = findViewById(R.id.rel_account);
        user_Details = findViewById(R.id.user_Details);
        user_image_image = findViewById(R.id.user_image_image);
        user_nickname = findViewById(R.id.user_nickname);
        user_name = findViewById(R.id.user_name);//手机号码

    }

    /**
     * The logout button asks for confirmation in a CustomDialog first. The four rows and the user
     * header all share this activity's onClick.
     */
    private void bindClick() {
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(context);
                dialog.setTitle("温馨提示");
                dialog.setContent("确定要退出登录吗？");
                // The confirming action sits on the negative-button listener: it runs logout and
                // then closes the dialog.
                dialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                        dialog.dismissDialog();
                    }
                });
                dialog.showDialog();
            }
        });
        rel_about.setOnClickListener(this);
        rel_feedback.setOnClickListener(this);
        rel_remove.setOnClickListener(this);
        rel_account.setOnClickListener(this);
        user_Details.setOnClickListener(this);
    }

    /**
     * Shows the logout dialog and posts the token to the endpoint that matches login_type (0 or
     * 1).
     */
    private void logout() {
        dialog.show();
        String url = "";
        if (login_type == 0) url = "http://api.shop.example:81/api/userLoginOut";
        else if (login_type == 1) url = "http://api.shop.example:81/api/business_exit";
        List<Parameter> parameterList = new ArrayList<Parameter>();
        parameterList.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().post(parameterList, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            Toast.makeText(context.getApplicationContext(), "退出登录成功", Toast.LENGTH_SHORT).show();
                            // Clears uid, token, level, head and name. The login type and the
                            // phone number stored in BaseApplication are left as they are.
                            application.setUid("");
                            application.setToken("");
                            application.setLevel("");
                            application.setHead("");
                            application.setName("");
                            Intent intent = new Intent();
                            // A caller that started this screen for a result gets code 1111 with
                            // an empty intent when logout succeeds.
                            setResult(1111, intent);
                            finish();
                        } else {
                            // On any other code the server's msg is shown and the screen stays
                            // open.
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every response, including an empty one, so the logout spinner always
                // closes.
                dialog.dismiss();
            }
        });
    }


    /**
     * Dispatches by view id and reuses the intent field for each navigation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_about:
                intent = new Intent(this, UserAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_account:
                intent = new Intent(this, UserAccountAcitvity.class);
                // The type-0 profile is used once it has loaded. Otherwise name and mobile are
                // sent, and both are null until loadFactoryData succeeds, so tapping early passes
                // null extras.
                if (login_type == 0 && userInfoBean != null && userInfoBean.getData() != null) {
                    UserInfoBean.DataBean dataBean = userInfoBean.getData();
                    String nickname = dataBean.getNickname();
                    String username = dataBean.getUsername();
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("username", username);
                } else {
                    intent.putExtra("nickname", name);
                    intent.putExtra("username", mobile);
                }
                startActivity(intent);
                break;
            case R.id.rel_feedback:
                intent = new Intent(this, UserFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_remove:
                final CustomDialog dialog = new CustomDialog(context);
                dialog.setTitle("温馨提示");
                dialog.setContent("确定要清除缓存吗？");
                dialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();
                    }
                });
                dialog.showDialog();
                break;
            case R.id.user_Details:
                // Only login type "0" opens the profile editor; for any other type the tap is
                // ignored.
                if (application.getLoginType().equals("0")) {
                    intent = new Intent(this, UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
