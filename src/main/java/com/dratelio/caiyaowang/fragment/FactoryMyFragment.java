/*
 * Shows a factory account's profile page and gates almost every entry on it behind a fresh login
 * check. onResume refreshes the name, logo, counters and sign-in state through loadUserInfo, and
 * picks the order row for the current identity. Each click stores a target number in itemType and
 * calls checkLogin, which re-queries the same profile endpoint and only on a 200 reply opens the
 * activity chosen by itemType. signIn posts the daily sign-in and bumps the local gold count. A
 * scroll listener compares the scroll offset with a height captured on window focus to show or
 * hide a title bar.
 */
package com.dratelio.caiyaowang.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.MainActivity;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.HMCardActivity;
import com.dratelio.caiyaowang.activity.my.FactoryAfterSaleActivity;
import com.dratelio.caiyaowang.activity.my.FactoryCredentialActivity;
import com.dratelio.caiyaowang.activity.my.FactoryGeneralActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMessageBoxActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMyBargainActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMyHelpActivity;
import com.dratelio.caiyaowang.activity.my.FactoryOtherOrderActivity;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrderActivity;
import com.dratelio.caiyaowang.activity.my.FactoryWalletActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.activity.my.LogisticsManageActivity;
import com.dratelio.caiyaowang.activity.my.SettingActivity;
import com.dratelio.caiyaowang.activity.my.VoucherActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
主要功能概述：
1.主要实现厂家个人信息的加载以及样式更改、点击事件处理。页面滑动监听更改标题。

2.获取个人可用金币
 */
public class FactoryMyFragment extends Fragment implements View.OnClickListener, ObservableScrollView.OnObservableScrollViewScrollChanged, MainActivity.OnWindowFocusChangedInterface {
    private View view;
    private RelativeLayout rlBj, rlSetting, rl_wallet, rl_message_box, rl_my_collect, rl_login, rl_signIn;
    private RelativeLayout rl_address_manage, rl_customer_service, rl_papers_manage, rl_mybargin, rel_add, rel_vip;
    private ImageView img_head;
    private TextView tv_user_name, tv_signIn, text_title;
    private BaseApplication application;
    private TextView Huitong_num, Collection_num, follow_num;
    private LinearLayout factory_change, factory_help, factory_ordinary, factory_other, factory_spell, line_order_group, line_order_factory;
    private LinearLayout factory_bc_order, factory_pc_order, factory_pinc_order, factory_qt_order, factory_th_order;
    /**
     * Set in onAttach, which Android runs before onCreateView, so initView can already build the
     * progress dialog and every Toast, dialog and Intent has a non-null host.
     */
    private Activity context;
    /**
     * onRequestPermissionsResult tests the literal 1100 rather than this field, so both must
     * change together or the call will never be placed after the permission is granted.
     */
    private final int permissionCallCode = 1100;
    /**
     * IsLogin follows the outcome of the latest profile reply. isFirst limits the expired-login
     * redirect in loadUserInfo to one per fragment instance, so repeated onResume calls do not
     * keep reopening the login screen.
     */
    private boolean IsLogin = false, isFirst = true;
    private MyProcessDialog dialog;
    /**
     * Passed to startActivityForResult both when the login screen opens and when the title bar
     * settings entry opens.
     */
    private static final int LOGIN_REQUEST_CODE = 1121;
    private static final int SETTING_REQUEST_CODE = 1122;
    /**
     * Gold balance as last parsed from the profile reply; signIn raises it by one locally without
     * asking the server again.
     */
    private int accum;
    private RelativeLayout rel_title_setting;
    private ObservableScrollView sv_contentView;
    /**
     * Top of rl_login, captured when the window gains focus; until then it stays 0, so any
     * downward scroll counts as past it.
     */
    private int mHeight;
    /**
     * Written in onClick with values 1 to 23 and read only inside checkLogin's response callback.
     * The callback reads the field when the reply arrives, so the most recent click decides where
     * the user goes.
     */
    private int itemType = 0;//来区别要跳转到那个界面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_my, container, false);
        // Must run before bindClick, which attaches listeners to the views this call looks up.
        initView();
        bindClick();
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so profile data and the order row are refreshed
        // after login, settings or any other opened screen. application is already set because
        // initView runs from onCreateView first.
        super.onResume();
        //判断登录状态
        if (application.getLoginType().equals("1")) {
            // Only a login type of "1" triggers the network refresh; otherwise the views keep
            // whatever they last showed.
            loadUserInfo();
        }
        // Identity "3" shows the group order row and hides the factory order row; every other
        // identity gets the reverse, so exactly one of the two rows is visible.
        if (application.getIdentity().equals("3")) {
            line_order_group.setVisibility(View.VISIBLE);
            line_order_factory.setVisibility(View.GONE);
        } else {
            line_order_factory.setVisibility(View.VISIBLE);
            line_order_group.setVisibility(View.GONE);
        }
    }

    private void initView() {
        img_head = (ImageView) view.findViewById(R.id.img_head);//头像
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);//名字
        Huitong_num = (TextView) view.findViewById(R.id.Huitong_num);//金币
        rl_signIn = (RelativeLayout) view.findViewById(R.id.rl_signIn);//点击签到
        tv_signIn = (TextView) view.findViewById(R.id.tv_signIn);//签 到
        Collection_num = (TextView) view.findViewById(R.id.Collection_num);//收藏的药品数量
        follow_num = (TextView) view.findViewById(R.id.follow_num);
        factory_change = (LinearLayout) view.findViewById(R.id.factory_change);//售后订单按钮
        factory_help = (LinearLayout) view.findViewById(R.id.factory_help);
        rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);//登陆注册按钮
        factory_ordinary = (LinearLayout) view.findViewById(R.id.factory_ordinary);
        factory_other = (LinearLayout) view.findViewById(R.id.factory_other);//全部订单按钮
        factory_spell = (LinearLayout) view.findViewById(R.id.factory_spell);
        rlSetting = (RelativeLayout) view.findViewById(R.id.rlSetting);//设置
        rl_wallet = (RelativeLayout) view.findViewById(R.id.rl_wallet);//钱包
        rl_message_box = (RelativeLayout) view.findViewById(R.id.rl_message_box);//消息箱
        rl_my_collect = (RelativeLayout) view.findViewById(R.id.rl_my_collect);//收藏
        rl_address_manage = (RelativeLayout) view.findViewById(R.id.rl_address_manage);//地址管理
        rl_customer_service = (RelativeLayout) view.findViewById(R.id.rl_customer_service);//联系客服
        rl_papers_manage = (RelativeLayout) view.findViewById(R.id.rl_papers_manage);//证件管理
        rl_mybargin = (RelativeLayout) view.findViewById(R.id.rl_mybargin);//讨价还价
        rlBj = (RelativeLayout) view.findViewById(R.id.rlBj);//编辑按钮
        // Shared application state that holds the token, uid, name, login type, identity and
        // account; checkLogin and loadUserInfo both read the token from here.
        application = (BaseApplication) BaseApplication.getInstance();
        // Built once per view and reused by checkLogin for every request, which shows it before
        // the call and dismisses it in the callback.
        dialog = new MyProcessDialog(context);
        rel_add = (RelativeLayout) view.findViewById(R.id.rel_add);
        text_title = (TextView) view.findViewById(R.id.text_title);
        rel_title_setting = (RelativeLayout) view.findViewById(R.id.rel_title_setting);
        sv_contentView = (ObservableScrollView) view.findViewById(R.id.sv_contentView);
        line_order_group = (LinearLayout) view.findViewById(R.id.line_order_group);
        line_order_factory = (LinearLayout) view.findViewById(R.id.line_order_factory);
        factory_bc_order = (LinearLayout) view.findViewById(R.id.factory_bc_order);
        factory_pc_order = (LinearLayout) view.findViewById(R.id.factory_pc_order);
        factory_pinc_order = (LinearLayout) view.findViewById(R.id.factory_pinc_order);
        factory_qt_order = (LinearLayout) view.findViewById(R.id.factory_qt_order);
        factory_th_order = (LinearLayout) view.findViewById(R.id.factory_th_order);
        //卡券
        rel_vip = (RelativeLayout) view.findViewById(R.id.rel_vip);

    }

    /**
     * Every clickable row goes to this fragment's single onClick, and the scroll view reports
     * offsets to onObservableScrollViewScrollChanged.
     */
    private void bindClick() {
        rlBj.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        rl_message_box.setOnClickListener(this);
        rl_my_collect.setOnClickListener(this);
        rl_address_manage.setOnClickListener(this);
        rl_customer_service.setOnClickListener(this);
        rl_papers_manage.setOnClickListener(this);
        rl_mybargin.setOnClickListener(this);
        rl_login.setOnClickListener(this);
        factory_change.setOnClickListener(this);
        factory_help.setOnClickListener(this);
        factory_ordinary.setOnClickListener(this);
        factory_other.setOnClickListener(this);
        factory_spell.setOnClickListener(this);
        rl_signIn.setOnClickListener(this);
        rel_vip.setOnClickListener(this);
        sv_contentView.setOnObservableScrollViewScrollChanged(this);
        rel_title_setting.setOnClickListener(this);
        factory_bc_order.setOnClickListener(this);
        factory_pc_order.setOnClickListener(this);
        factory_pinc_order.setOnClickListener(this);
        factory_qt_order.setOnClickListener(this);
        factory_th_order.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Every branch except customer service only records a target in itemType and defers to
        // checkLogin. For example, tapping factory_qt_order stores 23, and after a 200 reply
        // checkLogin opens FactoryOtherOrderActivity with tab 1.
        switch (v.getId()) {
            case R.id.rlBj://编辑
                itemType = 1;
                checkLogin();
                break;
            case R.id.rl_wallet://钱包
                itemType = 2;
                checkLogin();
                break;
            case R.id.rl_signIn://点击签到
                itemType = 3;
                checkLogin();
                break;
            case R.id.rl_message_box://消息箱
                itemType = 4;
                checkLogin();
                break;
            case R.id.rl_address_manage://地址管理
                itemType = 5;
                checkLogin();
                break;
            case R.id.rl_customer_service://联系客服,不需要登陆
                itemType = 6;
                // Customer service skips the login check and opens the contact dialog at once; the
                // itemType value set just above is not read on this path.
                final CustomDialog customDialog = new CustomDialog(context);
                customDialog.setTitle("联系客服");
                customDialog.setContent("4000000000");
                customDialog.setOkText("呼叫");
                customDialog.setCancelText("取消");
                customDialog.showDialog();
                // This listener places the call. Without CALL_PHONE it only requests the
                // permission and closes the dialog, and the call is then made from
                // onRequestPermissionsResult once the permission is granted.
                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Uses the fragment's own requestPermissions, so the result comes back
                            // to this fragment's onRequestPermissionsResult with
                            // permissionCallCode.
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionCallCode);
                            customDialog.dismissDialog();
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "13800000000")));
                            customDialog.dismissDialog();
                        }
                    }
                });
                customDialog.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismissDialog();
                    }
                });
                break;
            case R.id.rl_papers_manage://证件管理
                itemType = 7;
                checkLogin();
                break;
            case R.id.rl_mybargin://讨价还价
                itemType = 8;
                checkLogin();
                break;
            case R.id.factory_change://售后订单
                itemType = 9;
                checkLogin();
                break;
            case R.id.factory_help:
                itemType = 10;
                checkLogin();
                break;
            case R.id.factory_ordinary:
                itemType = 11;
                checkLogin();
                break;
            case R.id.factory_other:
                itemType = 12;
                checkLogin();
                break;
            case R.id.factory_spell:
                itemType = 13;
                checkLogin();
                break;
            case R.id.rl_my_collect://我的收藏
                itemType = 16;
                checkLogin();
                break;
            case R.id.rel_title_setting://标题栏的设置按钮
                itemType = 17;
                checkLogin();
                break;
            case R.id.rel_vip:
                itemType = 18;
                checkLogin();
                break;
            case R.id.rl_login:
                itemType = 14;
                checkLogin();
                break;
            case R.id.factory_th_order:
                itemType = 19;
                checkLogin();
                break;
            case R.id.factory_pinc_order:
                itemType = 20;
                checkLogin();
                break;
            case R.id.factory_pc_order:
                itemType = 21;
                checkLogin();
                break;
            case R.id.factory_bc_order:
                itemType = 22;
                checkLogin();
                break;
            case R.id.factory_qt_order:
                itemType = 23;
                checkLogin();
                break;
            default:
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity for the dialogs, Toasts and Intents used throughout the
        // fragment.
        context = activity;

    }

    //获取用户信息
    private void loadUserInfo() {
        // Sends the stored token as the only parameter; request code 0 is passed and not checked
        // in the callback.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().get(list, "http://api.shop.example:81/api/business_info", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String json, Exception e) {
                // An empty body does nothing, so the views keep their previous values when the
                // request returns no text.
                if (!StringUtil.isEmpty(json)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String name = jsonObject1.getString("name");
                            String logo = jsonObject1.getString("logo");
                            String id = jsonObject1.getString("id");
                            String token = jsonObject1.getString("token");
                            String goodsCount = jsonObject1.getString("goods_count");//收藏的药品数量
                            String accumStr = jsonObject1.getString("accum");
                            int is_log = jsonObject1.getInt("is_log");
                            // An is_log of 1 means today's sign-in is still open, so the button is
                            // enabled; any other value shows it as done and makes it unclickable.
                            if (is_log == 1) {
                                tv_signIn.setText("签  到");
                                rl_signIn.setClickable(true);
                            } else {
                                tv_signIn.setText("已签到");
                                rl_signIn.setClickable(false);
                            }
                            // accum is replaced only when StringUtil.isNotEmpty accepts the
                            // string; otherwise the earlier value is kept and shown below.
                            if (StringUtil.isNotEmpty(accumStr, true)) {
                                accum = Integer.parseInt(accumStr);
                            }
                            String fav = jsonObject1.getString("fav");

                            // Stores the id, token and name from the reply in the application, so
                            // later requests use the token the server just returned.
                            application.setUid(id);
                            application.setToken(token);
                            application.setName(name);
                            tv_user_name.setText(name);

                            text_title.setText(name);
                            Collection_num.setText(goodsCount);
                            follow_num.setText(fav);
                            Huitong_num.setText(accum + "");

                            // Strips every backslash from the logo address, so an escaped form
                            // such as a\/b becomes a/b before Picasso loads it.
                            String url = logo.replace("\\", "");
                            // Picasso scales the logo to 50 dp square and shows the zanwu image
                            // while loading and when loading fails.
                            Picasso.with(context).load(url).
                                    resize(DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50))
                                    .error(R.mipmap.zanwu)
                                    .placeholder(R.mipmap.zanwu)
                                    .into(img_head);
                            IsLogin = true;
                        } else if (code == 400) {
                            tv_user_name.setText("登录/注册");
                            img_head.setImageResource(R.mipmap.head_default);
                            Collection_num.setText("0");
                            follow_num.setText("0");
                            Huitong_num.setText("0");
                            IsLogin = false;
                        } else if (code == 500) {
                            tv_user_name.setText("登录/注册");
                            img_head.setImageResource(R.mipmap.head_default);
                            Collection_num.setText("0");
                            follow_num.setText("0");
                            Huitong_num.setText("0");
                            // Only the first 500 reply per fragment instance shows the expiry
                            // Toast and opens LoginActivity; later ones reset the views silently.
                            if (isFirst) {
                                Toast.makeText(context.getApplicationContext(), "您的登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(context, LoginActivity.class));
                                isFirst = false;
                            }

                            IsLogin = false;
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            IsLogin = false;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }

            }
        });
    }

    //检查是否登录
    private void checkLogin() {
        // An empty stored token counts as logged out, so the login screen opens without any
        // request; any non-empty token is checked with the server first.
        if (application.getToken().equals("")) {
            startActivityForResult(new Intent(context, LoginActivity.class), LOGIN_REQUEST_CODE);
            Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
        } else {
            // Shown before the request and dismissed at the end of the callback whatever the code,
            // including an empty body or a JSON error.
            dialog.show();
            List<Parameter> list = new ArrayList<>();
            list.add(new Parameter("token", application.getToken()));
            HttpManager.getInstance().get(list, "http://api.shop.example:81/api/business_info", 0, new OnHttpResponseListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onHttpResponse(int what, String json, Exception exception) {
                    if (!StringUtil.isEmpty(json)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 200) {
                                // For account type 2, a 200 reply only shows a prompt dialog and
                                // no target activity opens, whatever itemType holds.
                                if (application.getAccount() == 2) {
                                    final CustomDialog dialog = new CustomDialog(context);
                                    dialog.setTitle("温馨提示");
                                    dialog.setContent("请到PC端完善您的信息");
                                    dialog.setOkText("确认");
                                    dialog.setCancelText("取消");
                                    dialog.showDialog();
                                } else {
                                    // Some targets share a destination: 1 and 14 open
                                    // SettingActivity, 9 and 19 open FactoryAfterSaleActivity, and
                                    // 12 and 23 open FactoryOtherOrderActivity with tab 1.
                                    // VoucherActivity gets type "1", "2" or "3" for 10, 11 and 13.
                                    // A value without a case does nothing.
                                    switch (itemType) {
                                        case 1:
                                            startActivity(new Intent(context, SettingActivity.class));
                                            break;
                                        case 2:
                                            startActivity(new Intent(context, FactoryWalletActivity.class));
                                            break;
                                        case 3:
                                            // Sign-in runs only after this login round trip
                                            // succeeds, so it always posts with a token the server
                                            // has just accepted.
                                            signIn();
                                            break;
                                        case 4:
                                            startActivity(new Intent(context, FactoryMessageBoxActivity.class));
                                            break;
                                        case 5:
                                            startActivity(new Intent(context, LogisticsManageActivity.class));
                                            break;
                                        case 6:
                                            final CustomDialog customDialog = new CustomDialog(context);
                                            customDialog.setTitle("联系客服");
                                            customDialog.setContent("4000000000");
                                            customDialog.setOkText("呼叫");
                                            customDialog.setCancelText("取消");
                                            customDialog.showDialog();
                                            customDialog.setNegativeButtonListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionCallCode);
                                                        customDialog.dismissDialog();
                                                    } else {
                                                        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "13800000000")));
                                                        customDialog.dismissDialog();
                                                    }
                                                }
                                            });
                                            customDialog.setCancelButtonListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    customDialog.dismissDialog();
                                                }
                                            });
                                            break;
                                        case 7:
                                            startActivity(new Intent(context, FactoryCredentialActivity.class));
                                            break;
                                        case 8:
                                            startActivity(new Intent(context, FactoryMyBargainActivity.class));
                                            break;
                                        case 9:
                                            startActivity(new Intent(context, FactoryAfterSaleActivity.class));
                                            break;
                                        case 10:
                                            startActivity(new Intent(context, VoucherActivity.class).putExtra("type", "1"));
                                            break;
                                        case 11:
                                            startActivity(new Intent(context, VoucherActivity.class).putExtra("type", "2"));
                                            break;
                                        case 12:
                                            startActivity(new Intent(context, FactoryOtherOrderActivity.class).putExtra("tab", 1));
                                            break;
                                        case 13:
                                            startActivity(new Intent(context, VoucherActivity.class).putExtra("type", "3"));
                                            break;
                                        case 14:
                                            startActivity(new Intent(context, SettingActivity.class));
                                            break;
                                        // Only the title bar settings entry opens SettingActivity
                                        // for a result, using the login request code; target 1
                                        // opens the same screen with startActivity.
                                        case 17:
                                            startActivityForResult(new Intent(context, SettingActivity.class), LOGIN_REQUEST_CODE);
                                            break;
                                        case 18:
                                            startActivity(new Intent(context, HMCardActivity.class));
                                            break;
                                        case 19:
                                            startActivity(new Intent(context, FactoryAfterSaleActivity.class));
                                            break;
                                        case 20:
                                            startActivity(new Intent(context, FactorySpellOrderActivity.class));
                                            break;
                                        case 21:
                                            startActivity(new Intent(context, FactoryGeneralActivity.class));
                                            break;
                                        case 22:
                                            startActivity(new Intent(context, FactoryMyHelpActivity.class));
                                            break;
                                        case 23:
                                            startActivity(new Intent(context, FactoryOtherOrderActivity.class).putExtra("tab", 1));
                                            break;
                                    }
                                }
                            } else if (code == 400) {
                                tv_user_name.setText("登录/注册");
                                img_head.setImageResource(R.mipmap.head_default);
                                Collection_num.setText("0");
                                follow_num.setText("0");
                                Huitong_num.setText("0");
                                Toast.makeText(context.getApplicationContext(), "您还没用登录，请先登录", Toast.LENGTH_SHORT).show();
                                startActivityForResult(new Intent(context, LoginActivity.class), LOGIN_REQUEST_CODE);
                                IsLogin = false;
                            } else if (code == 500) {
                                tv_user_name.setText("登录/注册");
                                img_head.setImageResource(R.mipmap.head_default);
                                Collection_num.setText("0");
                                follow_num.setText("0");
                                Huitong_num.setText("0");
                                Toast.makeText(context.getApplicationContext(), "您的登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(context, LoginActivity.class));
                                IsLogin = false;
                            } else {
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                IsLogin = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This refers to the MyProcessDialog field, because the CustomDialog named
                    // dialog above exists only inside the account check block.
                    dialog.dismiss();

                }
            });
        }
    }

    //点击签到
    private void signIn() {
        // Posts the token with type 2 to the sign-in endpoint; the reply carries no new balance,
        // so the count is adjusted locally.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("type", 2));
        HttpManager.getInstance().post(list, "http://api.shop.example:81/api/business_pack", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String json, Exception e) {
                if (!StringUtil.isEmpty(json)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            // Adds one to the gold count, for example 10 becomes 11, and then
                            // marks the button as signed and unclickable until the next profile
                            // refresh.
                            accum++;
                            Huitong_num.setText(accum + "");
                            tv_signIn.setText("已签到");
                            rl_signIn.setClickable(false);
                            Toast.makeText(context.getApplicationContext(), "签到成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call permission request code is handled; results for any other code are ignored
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks CALL_PHONE again right before starting ACTION_CALL and returns quietly if
                // it is still not granted; an empty or denied result shows the Toast below.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "13800000000")));
            } else {
                Toast.makeText(context.getApplicationContext(), "未开启打电话权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onObservableScrollViewScrollChanged(int l, int t,
                                                    int oldl, int oldt) {
        // The title overlay appears once the scroll offset passes the top of the login row and
        // tv_user_name is not inside rel_add.
        if (t > mHeight) {
            if (tv_user_name.getParent() != rel_add) {
                rel_add.setVisibility(View.VISIBLE);
            }
        } else {
            // Scrolling back above mHeight hides the overlay only while tv_user_name is still a
            // child of rl_login.
            if (tv_user_name.getParent() == rl_login) {
                rel_add.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void OnWindowFocusChangedInterface(boolean hasFocus) {
        // Layout positions are valid once the window has focus, so this is where the scroll
        // threshold is taken from rl_login.
        if (hasFocus) {
            mHeight = rl_login.getTop();
        }
    }

}
