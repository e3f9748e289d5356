/*
 * Builds the account tab: a header with avatar, name and counters, a sign-in button, and rows that
 * open order, wallet, collection, settings and other screens. On resume, loadUserInfo sends the
 * stored token to the login-check endpoint and fills the header from the reply, or resets it to a
 * logged-out look. Every protected row click stores a code in itemType and calls checkLogin, which
 * checks the token again and then reads that same field to choose the screen, so the field is
 * shared state between click and callback. Scroll and window-focus callbacks work together to show
 * a compact title bar once the login block scrolls past its top.
 */
package com.dratelio.caiyaowang.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.MainActivity;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.HMCardActivity;
import com.dratelio.caiyaowang.activity.my.AdressActivity;
import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.activity.my.FootprintActivity;
import com.dratelio.caiyaowang.activity.my.InStationActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.activity.my.MsgBoxActivity;
import com.dratelio.caiyaowang.activity.my.MyCollectActivity;
import com.dratelio.caiyaowang.activity.my.MyShopStore;
import com.dratelio.caiyaowang.activity.my.MybagainActivity;
import com.dratelio.caiyaowang.activity.my.OrderActivity;
import com.dratelio.caiyaowang.activity.my.OrderAfterSaleActivity;
import com.dratelio.caiyaowang.activity.my.SettingActivity;
import com.dratelio.caiyaowang.activity.my.WalletActivity;
import com.dratelio.caiyaowang.activity.webview.HelpAndFeedbackActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.popupwindow.InvitePopwindow;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.ObservableScrollView;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every row, the scroll listener for the content view, and the
 * window-focus callback that the host MainActivity forwards.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.OnObservableScrollViewScrollChanged, MainActivity.OnWindowFocusChangedInterface {

    /**
     * Tags LoginActivity launches from checkLogin so their result can be told apart from settings
     * results.
     */
    private static final int LOGIN_REQUEST_CODE = 1121;
    /**
     * Tags SettingActivity launches made for item codes 1, 2 and 14.
     */
    private static final int SETTING_REQUEST_CODE = 1122;

    private View view;
    /**
     * Host activity captured in onAttach; intents, toasts, the window, Picasso and both dialogs
     * all use it, so it must be set before onCreateView runs.
     */
    private Activity context;
    private RelativeLayout rl_login;
    private RelativeLayout rlBj;
    private TextView tv_user_name;
    private RelativeLayout ll_order_all;
    private LinearLayout ll_dispose;
    private LinearLayout ll_finish;
    private LinearLayout after_sale;
    private RelativeLayout rl_message_box;
    private RelativeLayout rl_my_collect;
    private RelativeLayout rl_papers_manage;
    private RelativeLayout rl_address_manage;
    private RelativeLayout rl_customer_service;
    private RelativeLayout rl_help_feedback;
    private RelativeLayout rl_signIn;
    private RoundImageView img_head;
    private BaseApplication application;

    /**
     * Progress dialog shown while checkLogin waits for the token check; the callback dismisses it
     * once a response arrives, whatever the result.
     */
    private MyProcessDialog dialog;

    private RelativeLayout rel_collect;
    private RelativeLayout rel_vip;
    private RelativeLayout rel_foot;
    private LinearLayout ll_cancel;
    private LinearLayout ll_received;
    private RelativeLayout rel_shop_store;
    private ObservableScrollView sv_contentView;
    /**
     * Lets loadUserInfo's expired-login branch show its toast and open LoginActivity only once per
     * fragment instance, because nothing in this class sets it back to true; without it, every
     * resume with an expired token would push another login screen.
     */
    private boolean isFirst = true;
    private RelativeLayout rel_add;
    private RelativeLayout rl_invite;
    private RelativeLayout rl_wallet;
    private TextView text_title;
    /**
     * Top of rl_login, in the scroll view's coordinates, used as the scroll threshold; it stays 0
     * until the window first gains focus.
     */
    private int mHeight;
    private RelativeLayout rel_title_setting;
    private ImageView img_right;
    private TextView Collection_num;
    private TextView follow_num;
    private TextView footprint_num;
    private RelativeLayout rl_mybargin;
    private RelativeLayout rlSetting;
    private TextView Huitong_num;
    /**
     * Sign-in flag from the last successful loadUserInfo; 1 leaves the sign-in button enabled, and
     * any other value marks the user as already signed in.
     */
    private int is_log;
    private TextView tv_signIn;
    /**
     * Code of the last clicked protected row; checkLogin's callback reads it when the response
     * arrives, so a second click before then changes which screen opens.
     */
    private int itemType = 0;
    /**
     * Points total from the server, kept so signIn can add one locally without a new request, for
     * example 12 becomes 13.
     */
    private int accum;
    /**
     * Request code for the phone-call permission; onRequestPermissionsResult compares against the
     * same value, 1100.
     */
    private final int permissionCallCode = 1100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // setStatusBarColor exists only from Lollipop, and it needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect; the color is applied to the host
        // activity's window, not just this fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.bg_user_center_top_s));
        }
        // initView must run before bindClick, because bindClick sets listeners on the fields that
        // initView assigns.
        initView();
        bindClick();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header refreshes on every resume, but only when the application's login type equals
        // "0"; for any other value the header keeps whatever it last showed.
        if (application.getLoginType().equals("0")) {
            loadUserInfo();
        }
    }

    private void initView() {
        rel_collect = (RelativeLayout) view.findViewById(R.id.rel_collect);
        rel_foot = (RelativeLayout) view.findViewById(R.id.rel_foot);
        rl_mybargin = (RelativeLayout) view.findViewById(R.id.rl_mybargin);
        rlBj = (RelativeLayout) view.findViewById(R.id.rlBj);
        rlSetting = (RelativeLayout) view.findViewById(R.id.rlSetting);
        img_right = (ImageView) view.findViewById(R.id.img_right);
        img_head = (RoundImageView) view.findViewById(R.id.img_head);
        rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        ll_order_all = (RelativeLayout) view.findViewById(R.id.ll_order_all);
        ll_dispose = (LinearLayout) view.findViewById(R.id.ll_dispose);
        ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);
        after_sale = (LinearLayout) view.findViewById(R.id.after_sale);
        rl_message_box = (RelativeLayout) view.findViewById(R.id.rl_message_box);
        rl_my_collect = (RelativeLayout) view.findViewById(R.id.rl_my_collect);
        rl_papers_manage = (RelativeLayout) view.findViewById(R.id.rl_papers_manage);
        rl_address_manage = (RelativeLayout) view.findViewById(R.id.rl_address_manage);
        rl_customer_service = (RelativeLayout) view.findViewById(R.id.rl_customer_service);
        rl_help_feedback = (RelativeLayout) view.findViewById(R.id.rl_help_feedback);
        // application is assigned here, in onCreateView, which the framework calls before
        // onResume, so onResume can safely read it.
        application = (BaseApplication) BaseApplication.getInstance();
        sv_contentView = (ObservableScrollView) view.findViewById(R.id.sv_contentView);
        ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        ll_received = (LinearLayout) view.findViewById(R.id.ll_received);
        ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);
        Huitong_num = (TextView) view.findViewById(R.id.Huitong_num);
        rl_wallet = (RelativeLayout) view.findViewById(R.id.rl_wallet);

        Collection_num = (TextView) view.findViewById(R.id.Collection_num);
        follow_num = (TextView) view.findViewById(R.id.follow_num);
        footprint_num = (TextView) view.findViewById(R.id.footprint_num);
        rl_signIn = (RelativeLayout) view.findViewById(R.id.rl_signIn);
        tv_signIn = (TextView) view.findViewById(R.id.tv_signIn);
        rel_shop_store = (RelativeLayout) view.findViewById(R.id.rel_shop_store);
        rel_add = (RelativeLayout) view.findViewById(R.id.rel_add);

        text_title = (TextView) view.findViewById(R.id.text_title);
        rel_title_setting = (RelativeLayout) view.findViewById(R.id.rel_title_setting);
        rl_invite = (RelativeLayout) view.findViewById(R.id.rl_invite);
        // Built against the host activity, so context must already be attached.
        dialog = new MyProcessDialog(context);
        rel_vip = (RelativeLayout) view.findViewById(R.id.rel_vip);
    }

    private void bindClick() {
        rl_mybargin.setOnClickListener(this);
        rl_login.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        ll_order_all.setOnClickListener(this);
        ll_dispose.setOnClickListener(this);
        ll_finish.setOnClickListener(this);
        after_sale.setOnClickListener(this);
        rl_message_box.setOnClickListener(this);
        rl_my_collect.setOnClickListener(this);
        rl_papers_manage.setOnClickListener(this);
        rl_address_manage.setOnClickListener(this);
        rl_customer_service.setOnClickListener(this);
        rl_help_feedback.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_received.setOnClickListener(this);
        rel_collect.setOnClickListener(this);
        rel_foot.setOnClickListener(this);
        rl_my_collect.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        rl_signIn.setOnClickListener(this);
        rel_shop_store.setOnClickListener(this);
        rl_invite.setOnClickListener(this);
        // Sends scroll offsets to onObservableScrollViewScrollChanged, which toggles the compact
        // title bar.
        sv_contentView.setOnObservableScrollViewScrollChanged(this);
        rel_title_setting.setOnClickListener(this);
        rel_vip.setOnClickListener(this);
    }

    /**
     * Validates the stored token and redraws the header from the reply; the reply's code picks one
     * of four outcomes: filled header (200), silent reset (400), reset plus one-time login prompt
     * (500), or a toast with the server message.
     */
    private void loadUserInfo() {
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().get(parameterList, "http://api.shop.example:81/api/judgeLogin", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception exception) {
                // An empty reply leaves the header unchanged; the exception argument is never
                // examined.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt and getString throw JSONException when a key is missing or of the
                        // wrong type; the catch below handles it, which leaves the header partly
                        // updated.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String nickname = jsonData.getString("nickname");
                            String username = jsonData.getString("username");
                            // Rank and head path are stored on the application object, where code
                            // outside this class can read them.
                            application.setLevel(jsonData.getString("rank"));
                            String head = jsonData.getString("head");
                            application.setHead(head);
                            accum = jsonData.getInt("accum");
                            int scan = jsonData.getInt("scan");
                            int fav = jsonData.getInt("fav");
                            is_log = jsonData.getInt("is_log");
                            int favBusiness = jsonData.getInt("fav_business");
                            // is_log 1 enables the sign-in row with its action label; any other
                            // value shows the done label and turns clicks off.
                            if (is_log == 1) {
                                tv_signIn.setText("签  到");
                                rl_signIn.setClickable(true);
                            } else {
                                tv_signIn.setText("已签到");
                                rl_signIn.setClickable(false);
                            }
                            // Appending "" turns each int into text, since setText(int) would
                            // treat the number as a resource id.
                            Huitong_num.setText(accum + "");
                            Collection_num.setText(fav + "");
                            follow_num.setText(favBusiness + "");
                            footprint_num.setText(scan + "");

                            // The relative head path gets the image host prepended, and then every
                            // backslash is removed from the whole string before Picasso loads it.
                            head = "http://203.0.113.10:81" + head;
                            String headUrl = head.replace("\\", "");
                            // The avatar is resized to a 50dp square in pixels for this screen's
                            // density, with the same fallback image used while loading and on
                            // error.
                            Picasso.with(context).load(headUrl).resize(DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50)).error(R.mipmap.zanwu)
                                    .placeholder(R.mipmap.zanwu)
                                    .into(img_head);
                            // The nickname fills both the header name and the compact title; when
                            // it is empty, the username is used instead.
                            if (!StringUtil.isEmpty(nickname)) {
                                tv_user_name.setText(nickname);
                                text_title.setText(nickname);
                            } else {
                                tv_user_name.setText(username);
                                text_title.setText(username);
                            }
                        } else if (code == 400) {
                            // Code 400 resets the header to the logged-out look with zeroed
                            // counters but does not navigate anywhere.
                            tv_user_name.setText("登录/注册");
                            text_title.setText("");
                            img_head.setImageResource(R.mipmap.head_default);
                            Huitong_num.setText("0");
                            Collection_num.setText("0");
                            follow_num.setText("0");
                            footprint_num.setText("0");

                        } else if (code == 500) {
                            tv_user_name.setText("登录/注册");
                            text_title.setText("");
                            img_head.setImageResource(R.mipmap.head_default);
                            Huitong_num.setText("0");
                            Collection_num.setText("0");
                            follow_num.setText("0");
                            footprint_num.setText("0");
                            // Only the first expired-token reply in this fragment's life shows the
                            // toast and opens the login screen; later ones only reset the header.
                            if (isFirst) {
                                Toast.makeText(context.getApplicationContext(), "您的登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(context, LoginActivity.class));
                                isFirst = false;
                            }
                        } else {
                            // Any other code shows the server's msg text as-is.
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, so the UI stays as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Gate for protected rows: with no token it goes straight to login; otherwise it checks the
     * token on the server and, only on code 200, opens the target chosen by itemType.
     */
    private void checkLogin() {
        // An empty stored token skips the network call entirely.
        if (application.getToken().equals("")) {
            startActivityForResult(new Intent(context, LoginActivity.class), LOGIN_REQUEST_CODE);
            Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog stays up until the callback's final dismiss.
            dialog.show();
            List<Parameter> parameterList = new ArrayList<>();
            parameterList.add(new Parameter("token", application.getToken()));
            HttpManager.getInstance().get(parameterList, "http://api.shop.example:81/api/judgeLogin", 0, new OnHttpResponseListener() {
                @SuppressLint("NewApi")
                @Override
                public void onHttpResponse(int requestId, String result, Exception exception) {
                    if (!StringUtil.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 200) {
                                // Maps item codes to targets: 1, 2 and 14 open settings for a
                                // result; 4, 5, 15, 16 and 17 open the order list on tabs 0 to 4;
                                // 21 signs in; 23 shows the invite popup; codes without a case do
                                // nothing.
                                switch (itemType) {
                                    case 1:
                                        startActivityForResult(new Intent(context, SettingActivity.class), SETTING_REQUEST_CODE);
                                        break;
                                    case 2:
                                        startActivityForResult(new Intent(context, SettingActivity.class), SETTING_REQUEST_CODE);
                                        break;
                                    case 3:
                                        Toast.makeText(context.getApplicationContext(), "右侧消息图标", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 4:
                                        // The tab extra picks the order list's starting tab; the
                                        // all-orders row uses code 4, which gives tab 0.
                                        startActivity(new Intent(context, OrderActivity.class).putExtra("tab", 0));
                                        break;
                                    case 5:
                                        startActivity(new Intent(context, OrderActivity.class).putExtra("tab", 1));
                                        break;
                                    case 6:
                                        startActivity(new Intent(context, OrderAfterSaleActivity.class));
                                        break;
                                    case 7:
                                        startActivity(new Intent(context, MsgBoxActivity.class));
                                        break;
                                    case 8:
                                        startActivity(new Intent(context, WalletActivity.class));
                                        break;
                                    case 9:
                                        startActivity(new Intent(context, InStationActivity.class));
                                        break;
                                    case 10:
                                        startActivity(new Intent(context, DocumentActivity.class));
                                        break;
                                    case 11:
                                        startActivity(new Intent(context, AdressActivity.class));
                                        break;
                                    case 14:
                                        startActivityForResult(new Intent(context, SettingActivity.class), SETTING_REQUEST_CODE);
                                        break;
                                    case 15:
                                        startActivity(new Intent(context, OrderActivity.class).putExtra("tab", 2));
                                        break;
                                    case 16:
                                        startActivity(new Intent(context, OrderActivity.class).putExtra("tab", 3));
                                        break;
                                    case 17:
                                        startActivity(new Intent(context, OrderActivity.class).putExtra("tab", 4));
                                        break;
                                    case 18:
                                        startActivity(new Intent(context, MybagainActivity.class));
                                        break;
                                    case 19:
                                        startActivity(new Intent(context, FootprintActivity.class));
                                        break;
                                    case 20:
                                        startActivity(new Intent(context, MyCollectActivity.class));
                                        break;
                                    case 21://签到
                                        signIn();
                                        break;
                                    case 22:
                                        startActivity(new Intent(context, MyShopStore.class));
                                        break;
                                    case 23:
                                        // The whole activity window is dimmed to 40% opacity
                                        // before the popup is shown over it; this method does not
                                        // restore the opacity.
                                        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                                        lp.alpha = 0.4f;
                                        context.getWindow().setAttributes(lp);
                                        InvitePopwindow invitePopwindow = new InvitePopwindow(context);
                                        // The invite popup is anchored under the rlBj view with
                                        // zero offsets and centered gravity.
                                        invitePopwindow.showAsDropDown(rlBj, 0, 0, Gravity.CENTER);
                                        break;
                                    case 24://会员
                                        context.startActivity(new Intent(context, HMCardActivity.class));
                                        break;
                                    default:
                                        break;
                                }
                            } else if (code == 400) {
                                // Unlike loadUserInfo, a 400 here also tells the user to log in
                                // and opens the login screen for a result, because the user asked
                                // for a protected action.
                                tv_user_name.setText("登录/注册");
                                text_title.setText("");
                                img_head.setImageResource(R.mipmap.head_default);
                                Huitong_num.setText("0");
                                Collection_num.setText("0");
                                follow_num.setText("0");
                                footprint_num.setText("0");
                                Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                                startActivityForResult(new Intent(context, LoginActivity.class), LOGIN_REQUEST_CODE);
                            } else if (code == 500) {
                                // A 500 always prompts here, with no isFirst guard, since each
                                // prompt answers a fresh click.
                                tv_user_name.setText("登录/注册");
                                text_title.setText("");
                                img_head.setImageResource(R.mipmap.head_default);
                                Huitong_num.setText("0");
                                Collection_num.setText("0");
                                follow_num.setText("0");
                                footprint_num.setText("0");
                                Toast.makeText(context.getApplicationContext(), "您的登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                                startActivityForResult(new Intent(context, LoginActivity.class), LOGIN_REQUEST_CODE);
                            } else {
                                // Other codes show the server's message, and no screen opens.
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after every callback, even for an empty reply or a parse error, so the
                    // progress dialog never stays up.
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * 签到
     */
    private void signIn() {
        // Posts a sign-in request; only checkLogin's case 21 reaches it, after the token has been
        // confirmed.
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("token", application.getToken()));
        // The request carries a type parameter with the value 3 next to the token.
        parameterList.add(new Parameter("type", 3));
        HttpManager.getInstance().post(parameterList, "http://api.shop.example:81/api/userpack", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception exception) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            // On success, the points count is bumped locally instead of being
                            // reloaded, for example from 12 to 13, and the row is locked the same
                            // way loadUserInfo locks it when is_log is not 1.
                            accum++;
                            Huitong_num.setText(accum + "");
                            tv_signIn.setText("已签到");
                            rl_signIn.setClickable(false);
                            Toast.makeText(context.getApplicationContext(), "签到成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The framework calls onAttach before onCreateView, which is why onCreateView and initView
        // can use context.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Most rows record an item code and defer to checkLogin; customer service and
        // help-and-feedback act at once without a login check.
        switch (v.getId()) {
            case R.id.rlSetting:
                itemType = 1;
                checkLogin();
                break;
            case R.id.rl_mybargin://我的议价
                itemType = 18;
                checkLogin();
                break;
            case R.id.rl_login:
                itemType = 2;
                checkLogin();
                break;
            case R.id.rl_message:
                itemType = 3;
                checkLogin();
                break;
            case R.id.ll_order_all:
                itemType = 4;
                checkLogin();
                break;
            case R.id.ll_dispose:
                itemType = 5;
                checkLogin();
                break;
            case R.id.ll_finish:
                itemType = 17;
                checkLogin();
                break;
            case R.id.after_sale:
                itemType = 6;
                checkLogin();
                break;
            case R.id.rl_message_box:
                itemType = 7;
                checkLogin();
                break;
            case R.id.rl_my_collect:
                itemType = 9;
                checkLogin();
                break;
            case R.id.rl_papers_manage:
                itemType = 10;
                checkLogin();
                break;
            case R.id.rl_address_manage:
                itemType = 11;
                checkLogin();
                break;
            case R.id.rl_customer_service:
                itemType = 12;
                // Shows a confirmation dialog with the service number; this branch never calls
                // checkLogin.
                final CustomDialog customDialog = new CustomDialog(context);
                customDialog.setTitle("联系客服");
                customDialog.setContent("4000000000");
                customDialog.setOkText("呼叫");
                customDialog.setCancelText("取消");
                customDialog.showDialog();
                customDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's negative-button listener, wired to the call label, places
                        // the call. Without the CALL_PHONE permission it only asks for it and
                        // closes, and the call is then made in onRequestPermissionsResult.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            //先动态获取打电话权限
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, permissionCallCode);
                            customDialog.dismissDialog();
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000")));
                            customDialog.dismissDialog();
                        }

                    }
                });
                // The cancel listener only closes the dialog.
                customDialog.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismissDialog();
                    }
                });
                break;
            case R.id.rl_help_feedback:
                itemType = 13;
                // Help and feedback opens directly, so itemType 13 is never read by checkLogin.
                startActivity(new Intent(context, HelpAndFeedbackActivity.class));
                break;
            case R.id.ll_cancel:
                itemType = 15;
                checkLogin();
                break;
            case R.id.ll_received:
                itemType = 16;
                checkLogin();
                break;
            case R.id.rel_collect:
                itemType = 20;
                checkLogin();
                break;
            case R.id.rel_foot:
                itemType = 19;
                checkLogin();
                break;
            case R.id.rl_wallet:
                itemType = 8;
                checkLogin();
                break;
            case R.id.rl_signIn:
                itemType = 21;
                checkLogin();
                break;
            case R.id.rel_shop_store:
                itemType = 22;
                checkLogin();
                break;
            case R.id.rl_invite:
                itemType = 23;
                checkLogin();
                break;
            case R.id.rel_title_setting:
                itemType = 14;
                checkLogin();
                break;
            case R.id.rel_vip://会员
                itemType = 24;
                checkLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
        // t is the vertical scroll offset. With mHeight 300, t 320 shows rel_add, and t 100 hides
        // it when tv_user_name's parent is rl_login.
        if (t > mHeight) {
            if (tv_user_name.getParent() != rel_add) {
                rel_add.setVisibility(View.VISIBLE);
            }
        } else {
            // The hide path also checks the parent, so it runs only while the name view sits
            // inside rl_login.
            if (tv_user_name.getParent() == rl_login) {
                rel_add.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void OnWindowFocusChangedInterface(boolean onWindowFocusChanged) {
        if (onWindowFocusChanged) {
            // The value is read only on gaining focus, when layout is done; calling getTop before
            // layout would return 0.
            mHeight = rl_login.getTop();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1100, the call permission, is handled; other codes pass to the
        // superclass and nothing more.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //电话
        if (requestCode == 1100) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated as a denial and shows the long toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //有权限
                // 检查该权限是否已经获取
                int i = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                if (i != PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked again before ACTION_CALL; if it is still not
                    // granted, the method returns without calling or showing a message.
                    return;
                }
                //拨打电话
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000")));
            } else {
                //没有权限
                Toast.makeText(context.getApplicationContext(), "未开启打电话权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
        }
    }
}
