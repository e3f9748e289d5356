/*
 * Shows one drug's detail screen. A WebView loads a server-built HTML page for the product or
 * details tab, and the page's script can call back through a bridge object to open a pay dialog;
 * returning from the pay screen reloads the page and the share data. A bottom popup, filled from
 * the share-detail response, collects quantity and specification. Its confirm button starts a
 * chain of requests: a two-stage qualification check, then either a cart share or an address check
 * followed by a group-order submit. The shared fields drugId, buyType, sid, drugNum and
 * specification tie the popups, the request callbacks and the WebView URL together, and buy type 3
 * adds a list of open group orders.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.classify.ClassifyListActivity;
import com.dratelio.caiyaowang.activity.my.BuidAdressActivity;
import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.activity.my.MsgBoxActivity;
import com.dratelio.caiyaowang.activity.my.MyCollectActivity;
import com.dratelio.caiyaowang.activity.my.MyShopStore;
import com.dratelio.caiyaowang.activity.my.OrderActivity;
import com.dratelio.caiyaowang.adapter.HomeViewPagerAdapter;
import com.dratelio.caiyaowang.adapter.SpellAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.flowlayout.FlowLayout;
import com.dratelio.caiyaowang.flowlayout.TagAdapter;
import com.dratelio.caiyaowang.flowlayout.TagFlowLayout;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.SpellInterface;
import com.dratelio.caiyaowang.model.Banner;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.Spell;
import com.dratelio.caiyaowang.popupwindow.DrugDetailMenuPopup;
import com.dratelio.caiyaowang.popupwindow.SpellDetailPopupWindow;
import com.dratelio.caiyaowang.popupwindow.SpellListPopupWindow;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyViewPager;
import com.dratelio.caiyaowang.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品详情页
 */
public class DrugDetailsActivity extends AppCompatActivity implements View.OnClickListener, SpellAdapter.Callback, SpellDetailPopupWindow.SpellCallBack, SpellInterface {
    /**
     * Holds this activity. It serves as the Context for the popups, dialogs, toasts and intents,
     * and its window is the one whose alpha is dimmed while a popup is shown.
     */
    private DrugDetailsActivity context;
    private BaseApplication application;

    private RelativeLayout rlBack;
    private RelativeLayout rl_product;
    private TextView tv_product;
    private View line_product;
    private RelativeLayout rl_details;
    private TextView tv_details;
    private View line_details;
    private RelativeLayout rlRight;
    private ImageView img_right;
    private LinearLayout ll_bottom;
    private RelativeLayout rl_collect;
    private ImageView img_collect;
    private TextView tv_collect;
    private RelativeLayout rl_share;
    private DetailsSharePopupWindow detailsSharePopupWindow;
    private DrugDetailMenuPopup drugDetailMenuPopup;
    private WebView web_view;
    private RelativeLayout rlBj;
    private MyProcessDialog dialog;
    private RelativeLayout rl_all;
    private RelativeLayout rl_right_share;
    private TextView tv_people_num;
    private LinearLayout ll_look_more;
    private NoScrollListView listView;

    private RelativeLayout rl_spell;      // 拼单

    /**
     * Set to true in onCreate and changed only by checkLogin's response. When it is false, the
     * collect, share and join paths send the user to LoginActivity instead.
     */
    private boolean loginStatus;       // 用户登录状态
    private SpellListPopupWindow spellListPopupWindow;         // 拼单列表弹框
    private SpellAdapter spellAdapter;
    /**
     * Starts empty in initView. It is replaced only when the group-order response has a non-empty
     * array, so an empty response keeps the earlier list.
     */
    private List<Spell> spellList;
    private SpellDetailPopupWindow spellDetailPopupWindow;      // 拼单详情弹框
    private TextView tv_share;        // 分享、拼单按钮文字

    private String token;
    /**
     * Stays -1 until getLastIntent reads it, with 2 used when the extra is absent. The value 3
     * turns on group-buy mode. It is sent as the "num" parameter to several endpoints and as the
     * last path segment of the WebView URL.
     */
    private int buyType;        // 采购类型

    private boolean isCollect;       // 当前药品是否已经收藏

    private int drugId;         // 当前展示的药品id
    /**
     * Server id of this drug's favourite record, taken from the checkfav or fav response. It is
     * sent back under the key "data" when unfavouriting, and it stays -1 until one of those
     * responses arrives.
     */
    private int collectId;
    /**
     * Quantity shared with DetailsSharePopupWindow. It starts at 1. The plus and minus buttons
     * keep it between 1 and the stock, but typed text can set any number, and cleared text sets it
     * to 0, which the confirm check then rejects.
     */
    private int drugNum;        // 商品数量
    /**
     * Written only by a tag tap in the share popup, so it stays null until the user picks one. The
     * confirm button refuses to continue while it is empty.
     */
    private String specification;    // 药品规格
    /**
     * Label for the current buy type, shown inside the pay dialog text. It stays an empty string
     * for any buyType outside 1 to 8.
     */
    private String typeText;
    /**
     * Set to 100 in onCreate. onActivityResult matches only this request code and ignores the
     * result code.
     */
    private int PAY_REQUEST_CODE;       // startActivityForResult 支付页面请求码
    /**
     * Reflects the last share-detail response: true on code 200, false on any other code. While it
     * is false, the share button does nothing at all, not even a toast.
     */
    private boolean isShowPopup;        // 是否显示详情分享弹框

    /**
     * Read from the intent extra "sid". It is sent with the goods id when loading the group-order
     * list, both inline and in the list popup.
     */
    private int sid;        // 厂商id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_details);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //更改statusbar颜色
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
            // 5.0以上状态栏文字黑色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Placeholder values. The -1 ids mean "not known yet"; getLastIntent overwrites buyType,
        // drugId and sid before the first request is built.
        loginStatus = true;
        buyType = -1;
        isCollect = false;
        drugId = -1;
        sid = -1;
        collectId = -1;
        drugNum = 1;
        typeText = "";
        PAY_REQUEST_CODE = 100;
        isShowPopup = true;

        // Order matters here. initView must run first: it creates the views and popups that
        // bindClick wires up, and it creates tv_share, which getLastIntent may relabel.
        // getLastIntent must run before loadData(0) because the WebView URL embeds drugId and
        // buyType.
        context = this;
        initView();
        bindClick();
        getLastIntent();
        loadData(0);

    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return to the screen. The share-popup data is refetched
        // each time, so price and stock stay current. The token is read again, so logging in on
        // LoginActivity and coming back enables collecting and sharing without recreating the
        // activity.
        super.onResume();
        loadDetailsShare();
        token = application.getToken();
        // The favourite check and the footprint are sent only when a token exists. A footprint is
        // therefore posted on every resume while the user is logged in.
        if (!StringUtil.isEmpty(token)) {
            // check是否已收藏当前药品
            checkCollect();
            // 生成足迹
            addFootPrint();
        }
    }

    private void getLastIntent() {
        // Missing extras fall back to 2 for buyType and -1 for the drug id and the supplier id.
        buyType = getIntent().getIntExtra("buyType", 2);
        drugId = getIntent().getIntExtra("id", -1);
        sid = getIntent().getIntExtra("sid", -1);
        // Group-buy mode (type 3) relabels the share button and immediately requests the open
        // group orders for this drug and supplier.
        if (buyType == 3) {
            tv_share.setText("分享拼单");
            loadSpellData();
        }
        // Maps the buy-type code to the label used in the pay dialog. Codes with no case leave
        // typeText as the empty string set in onCreate.
        switch (buyType) {
            case 1:
                typeText = "团采";
                break;
            case 2:
                typeText = "直采";
                break;
            case 3:
                typeText = "拼采";
                break;
            case 4:
                typeText = "急采";
                break;
            case 5:
                typeText = "特采";
                break;
            case 6:
                typeText = "帮采";
                break;
            case 7:
                typeText = "普采";
                break;
            case 8:
                typeText = "众筹";
                break;
        }

    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rl_product = (RelativeLayout) findViewById(R.id.rl_product);
        tv_product = (TextView) findViewById(R.id.tv_product);
        line_product = findViewById(R.id.line_product);
        rl_details = (RelativeLayout) findViewById(R.id.rl_details);
        tv_details = (TextView) findViewById(R.id.tv_details);
        line_details = findViewById(R.id.line_details);
        rlRight = (RelativeLayout) findViewById(R.id.rlRight);
        img_right = (ImageView) findViewById(R.id.img_right);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        img_collect = (ImageView) findViewById(R.id.img_collect);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        web_view = (WebView) findViewById(R.id.web_view);
        rlBj = (RelativeLayout) findViewById(R.id.rlBj);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_right_share = (RelativeLayout) findViewById(R.id.rl_right_share);
        tv_people_num = (TextView) findViewById(R.id.tv_people_num);
        ll_look_more = (LinearLayout) findViewById(R.id.ll_look_more);
        listView = (NoScrollListView) findViewById(R.id.listView);
        rl_spell = (RelativeLayout) findViewById(R.id.rl_spell);
        tv_share = (TextView) findViewById(R.id.tv_share);

        // The application singleton supplies the token, user id and level read by the requests
        // below.
        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);
        // The progress dialog shown here is closed by whichever response callback arrives first.
        // loadSpellData, addFootPrint, checkCollect and loadDetailsShare all call dialog.dismiss.
        dialog.show();
        detailsSharePopupWindow = new DetailsSharePopupWindow(context);
        drugDetailMenuPopup = new DrugDetailMenuPopup(context);
        // The adapter and both spell popups get this activity, which implements the callback
        // interfaces declared on the class, so their item taps and timer events come back through
        // click, spell and countDown.
        spellAdapter = new SpellAdapter(context, 0, this, this);
        spellList=new ArrayList<>();
        spellListPopupWindow = new SpellListPopupWindow(context, this, this);
        spellDetailPopupWindow = new SpellDetailPopupWindow(context, this, this);
    }

    private void bindClick() {
        rlBack.setOnClickListener(this);
        rl_product.setOnClickListener(this);
        rl_details.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_right_share.setOnClickListener(this);
        ll_look_more.setOnClickListener(this);

        // 消息
        drugDetailMenuPopup.setMessageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MsgBoxActivity.class));
            }
        });

        // 首页
        drugDetailMenuPopup.setHomePageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drugDetailMenuPopup.dismiss();
                closeLastActivity();
                context.finish();
                Intent broadcast = new Intent();
                broadcast.setAction("com.dratelio.caiyaowang.MainActivity");
                broadcast.putExtra("index", 0);
                context.sendBroadcast(broadcast);
            }
        });

        // 搜索
        drugDetailMenuPopup.setSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });

        // 分享
        drugDetailMenuPopup.setShareClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drugDetailMenuPopup.dismiss();
                closeLastActivity();
                context.finish();
                Intent broadcast = new Intent();
                broadcast.setAction("com.dratelio.caiyaowang.MainActivity");
                broadcast.putExtra("index", 2);
                context.sendBroadcast(broadcast);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the views registered in bindClick by view id.
        switch (v.getId()) {
            case R.id.rlBack:
                finish();
                break;
            // Switching tabs recolours the two headers, swaps their underlines and reloads the
            // WebView with tag 1 for details or tag 0 for product.
            case R.id.rl_details:
                tv_product.setTextColor(getResources().getColor(R.color.text_color_28));
                line_product.setVisibility(View.GONE);
                tv_details.setTextColor(getResources().getColor(R.color.subject_color));
                line_details.setVisibility(View.VISIBLE);
                loadData(1);
                break;
            case R.id.rl_product:
                tv_product.setTextColor(getResources().getColor(R.color.subject_color));
                line_product.setVisibility(View.VISIBLE);
                tv_details.setTextColor(getResources().getColor(R.color.text_color_28));
                line_details.setVisibility(View.GONE);
                loadData(0);
                break;
            case R.id.rlRight:
                showRightMenu();
                break;
            case R.id.rl_collect:   // 收藏
                // The token is checked before loginStatus. Without a token, LoginActivity is
                // opened with extra "type" 3 and the method returns early.
                if (StringUtil.isEmpty(token)) {
                    Toast.makeText(context.getApplicationContext(), "您还未登录,请登录后进行分享", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class).putExtra("type", 3));
                    return;
                }
                // An existing favourite is removed and a missing one is added. isCollect itself
                // flips only when the server answers with code 200.
                if (loginStatus) {
                    if (isCollect) {    // 取消收藏
                        collectDrugDelete();
                    } else {            // 收藏
                        collectDrug();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "您还没有登录，请登录后进行收藏", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.rl_share: // 分享
                if (StringUtil.isEmpty(token)) {
                    Toast.makeText(context.getApplicationContext(), "您还未登录,请登录后进行分享", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class).putExtra("type", 3));
                    return;
                }
                if (loginStatus) {
                    // For group-buy mode the popup is set to share type 2 (start a group order);
                    // otherwise it is set to type 1. In both cases the group id is 0, because no
                    // existing order is being joined.
                    if (isShowPopup) {
                        // 拼单分享
                        if (buyType == 3) {
                            detailsSharePopupWindow.setShareType(2, 0);
                        } else {
                            detailsSharePopupWindow.setShareType(1, 0);
                        }
                        showPopupWindow();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "您还没有登录，请登录后进行分享", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.ll_look_more:     // 点击查看更多
                // Dims the activity window to 40% alpha, loads the full group-order list for this
                // drug and supplier, and shows it centred over rlBj.
                WindowManager.LayoutParams lp2 = context.getWindow().getAttributes();
                lp2.alpha = 0.4F;
                context.getWindow().setAttributes(lp2);
                spellListPopupWindow.load(drugId, sid);
                spellListPopupWindow.showAtLocation(rlBj, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * Each listed screen exposes a static instance field, and every non-null one is finished. This
     * leaves no product list, search, collection or order screens stacked below when the user
     * jumps to a main tab.
     */
    private void closeLastActivity() {
        if (DrugstoreActivity.instance != null) {   //  药房
            DrugstoreActivity.instance.finish();
        }
        if (GroupPurchasingActivity.instance != null) {     //  团采
            GroupPurchasingActivity.instance.finish();
        }
        if (DirectPurchaseActivity.instance != null) {      // 直采厂家
            DirectPurchaseActivity.instance.finish();
        }
        if (DirectPurListActivity.instance != null) {       // 直采列表
            DirectPurListActivity.instance.finish();
        }
        if (UnifiedToBuyActivity.instance != null) {        // 统一采购
            UnifiedToBuyActivity.instance.finish();
        }
        if (AnxiousPurchaseFactoryActivity.instance != null) {          // 急采厂家
            AnxiousPurchaseFactoryActivity.instance.finish();
        }
        if (AnxiousPurchaseActivity.instance != null) {     // 急采
            AnxiousPurchaseActivity.instance.finish();
        }
        // 特采
        if (ParticularlyPurchaseActivity.instance != null) {
            ParticularlyPurchaseActivity.instance.finish();
        }
        // 帮采
        if (HelpPurchaseActivity.instance != null) {
            HelpPurchaseActivity.instance.finish();
        }
        // 我的收藏
        if (MyCollectActivity.instance != null) {
            MyCollectActivity.instance.finish();
        }

        // 账户--我的订单
        if (OrderActivity.instance != null) {
            OrderActivity.instance.finish();
        }

        // 我的店铺
        if (MyShopStore.instance != null) {
            MyShopStore.instance.finish();
        }

        if (SearchActivity.instance != null) {  // 搜索
            SearchActivity.instance.finish();
        }

        if (ClassifyListActivity.instance != null) {    // 分类列表
            ClassifyListActivity.instance.finish();
        }
    }

    /**
     * 检查用户是否已登录
     */
    private void checkLogin() {
        // Sends a GET to the login-check endpoint with the current token. Code 200 sets
        // loginStatus to true and starts the favourite check and the footprint; any other code
        // sets it to false. An empty response changes nothing, and malformed JSON is only printed.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));

        HttpManager.getInstance().get(list, "http://api.pharmacy.example:81/api/judgeLogin", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {    // 已登录
                            loginStatus = true;
                            // check是否已收藏当前药品
                            checkCollect();
                            // 生成足迹
                            addFootPrint();
                        } else {    // 未登录
                            loginStatus = false;
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

            }
        });

    }

    private void loadSpellData() {
        // Sends a POST with goodsId, sid and type 1. The response's data.count fills the
        // people-count text, and the data.data array is parsed into Spell objects.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("goodsId", drugId));
        list.add(new Parameter("sid", sid));
        list.add(new Parameter("type", 1));

        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/order/spelllist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {     // 请求成功
                            JSONObject jsonObject = object.getJSONObject("data");
                            int count = jsonObject.getInt("count");
                            tv_people_num.setText(count + "人正在拼单，可直接参与");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The group-order section is shown only when at least one order came
                            // back. A non-200 code hides it.
                            if (jsonArray.length() > 0) {
                                rl_spell.setVisibility(View.VISIBLE);
                                spellList = JSON.parseArray(jsonArray.toString(), Spell.class);
                            } else {
                                rl_spell.setVisibility(View.GONE);
                            }
                            // The adapter is given the list and reattached on every load, so a
                            // reload after countDown redraws the section from the new data.
                            spellAdapter.setData(spellList);
                            listView.setAdapter(spellAdapter);
                            spellAdapter.notifyDataSetChanged();
                        } else {     // 请求失败
                            rl_spell.setVisibility(View.GONE);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                // Closes the progress dialog even when the response was empty or its JSON could
                // not be parsed.
                dialog.dismiss();
            }
        });
    }

    /**
     * 加载html片段
     */
    private void loadData(int type) {
        // The settings and the JavaScript bridge are applied before loadUrl, because the loaded
        // page calls the object registered under the name "test" (for example, its toPay method).
        // This runs again on every tab switch.
        WebSettings webSettings = web_view.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        web_view.addJavascriptInterface(new AndroidToJS(), "test");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  // 设置混合内容加载模式
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A user without a uid is sent as "-1". For example, drugId 57, tab 1, no uid and buyType
        // 2 give the path goods/57/tags/1/uid/-1/num/2.
        String userId = "-1";
        if (!StringUtil.isEmpty(application.getUid())) {
            userId = application.getUid();
        }
        String urlType = "http://api.pharmacy.example:81/api/goods/"+drugId+"/tags/"+type+"/uid/"+userId+"/num/"+buyType;
        web_view.loadUrl(HttpManager.resolve(urlType).toString());    // 产品详情页面
    }

    /**
     * 扫码足迹
     */
    private void addFootPrint() {
        // Reads the token again into a local variable that hides the field, so a token saved after
        // the field was last read is still used.
        String token = application.getToken();
        if (!StringUtil.isEmpty(token)) {
            List<Parameter> list = new ArrayList<>();
            list.add(new Parameter("token", token));
            list.add(new Parameter("gid", drugId));
            list.add(new Parameter("num", buyType));
            HttpManager.getInstance().get(list, "http://api.pharmacy.example:81/api/scan", 0, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    if (!StringUtil.isEmpty(resultJson)) {
                        try {
                            // The response is parsed but its code and message are not acted on.
                            // Only the dialog dismiss below has an effect.
                            JSONObject object = new JSONObject(resultJson);
                            int code = object.getInt("code");
                            String msg = object.getString("msg");

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 收藏药品
     */
    private void collectDrug() {
        // Sends a POST with gid, token and buyType. On code 200 the returned favourite id is
        // stored for a later delete, and isCollect flips; it can only go from false to true here,
        // because onClick calls this only when isCollect is false. Any other code shows the
        // server's message.
        String token = application.getToken();
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("gid", drugId));
        list.add(new Parameter("token", token));
        list.add(new Parameter("num", buyType));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/fav", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {     // 收藏成功
                            collectId = object.getInt("data");
                            img_collect.setImageResource(R.mipmap.btn_collect_a);
                            tv_collect.setText("已收藏");
                            isCollect = !isCollect;
                        } else {     // 收藏失败
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 取消收藏
     */
    private void collectDrugDelete() {
        // The favourite is removed by its record id, sent under the key "data". This relies on
        // collectId having been set by checkCollect or collectDrug; otherwise the -1 placeholder
        // from onCreate is sent.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("data", collectId));
        list.add(new Parameter("token", application.getToken()));

        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/fav/delete", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {     // 请求成功
                            img_collect.setImageResource(R.mipmap.btn_collect_n);
                            tv_collect.setText("收藏");
                            // Flips isCollect back to false. onClick calls this only while the
                            // drug is marked as collected.
                            isCollect = !isCollect;
                        } else {     // 请求失败
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 检查当前药品是否为已收藏
     */
    private void checkCollect() {
        // Asks the server whether this drug is a favourite for this buy type. Code 200 means it
        // is, and supplies the record id. Code 500 means it is not. Any other code leaves the
        // state unchanged and shows the server's message.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("gid", drugId));
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("num", buyType));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/fav/checkfav", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {     // 已收藏
                            collectId = object.getInt("data");
                            isCollect = true;
                            img_collect.setImageResource(R.mipmap.btn_collect_a);
                            tv_collect.setText("已收藏");
                        } else if (code == 500) {     // 未收藏
                            isCollect = false;
                            img_collect.setImageResource(R.mipmap.btn_collect_n);
                            tv_collect.setText("收藏");
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 右侧菜单
     */
    private void showRightMenu() {
        // Dims the window, then shows the menu. With NO_GRAVITY and zero offsets the popup is
        // placed at the window's top-left corner; rlRight only supplies the window token.
        WindowManager.LayoutParams lp2 = context.getWindow().getAttributes();
        lp2.alpha = 0.4F;
        context.getWindow().setAttributes(lp2);
        drugDetailMenuPopup.showAtLocation(rlRight, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 设置popwindow
     */
    private void showPopupWindow() {
        // Dims the window and shows the share popup at the bottom. That popup's dismiss listener
        // restores full opacity.
        WindowManager.LayoutParams lp2 = context.getWindow().getAttributes();
        lp2.alpha = 0.4F;
        context.getWindow().setAttributes(lp2);
        detailsSharePopupWindow.showAtLocation(rlBj, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 计算window位置
     */
    private int[] calculatePopWindowPos(View anchorView, View contentView) {
        int windowPos[] = new int[2];
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        final int screenHeight = DisplayUtil.getScreenSize(context).heightPixels;
        final int screenWidth = DisplayUtil.getScreenSize(context).widthPixels;

        // 计算contentView的高宽
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }

    /**
     * 详情分享弹窗
     */
    public class DetailsSharePopupWindow extends PopupWindow {
        private Activity context;

        private View mPopView;
        private RelativeLayout rl_binder;
        private MyViewPager viewPager_pic;
        private LinearLayout ll_point;
        private TextView tv_price;
        private TextView tv_inventory;
        private TagFlowLayout flow_product_specification;
        private RelativeLayout rl_subtract;
        private EditText et_num;
        private RelativeLayout rl_add;
        private TextView tv_confirm;
        private RelativeLayout rl_close;

        /**
         * Absolute pager position, which can be larger than the image count. It is reduced with
         * modulo to find the dot to highlight.
         */
        private int currentIndex;
        private List<Banner> bannerList;
        /**
         * Upper bound for the plus button and for the confirm check. It stays 0 until the first
         * setData, so until then the quantity cannot be raised and confirm rejects any quantity.
         */
        private int stock;          // 药品库存
        private int shareType;      // 分享的类型，1、分享比价 2、分享拼单 3、参与拼单
        private int spellId;        // 拼单id，默认为0
        private List<String> standardList;
        /**
         * Last share-detail object received through setData.
         */
        private JSONObject data;

        public DetailsSharePopupWindow(Activity context) {
            // init inflates the views, bindClick attaches listeners to them, and setPopupWindow
            // installs the inflated layout. Each step needs the one before it.
            super(context);
            this.context = context;
            init();
            bindClick();
            setPopupWindow();
        }

        public void setShareType(int shareType, int spellId) {
            // Type 1 ends in a cart share, and types 2 and 3 end in a group-order submit. spellId
            // matters only for type 3.
            this.shareType = shareType;
            this.spellId = spellId;
        }

        /**
         * 设置数据
         *
         * @param data
         */
        public void setData(JSONObject data) {
            // Called on each successful share-detail response, so every call redraws the popup
            // from the newest data.
            this.data = data;
            setDataByObj();
        }

        private void setDataByObj() {
            try {
                // Both lists are recreated on every call so that repeated loads do not pile up old
                // tags or images.
                standardList = new ArrayList<>();
                bannerList = new ArrayList<>();
                String price = data.getString("price");
                tv_price.setText("¥" + price);
                stock = data.getInt("stock");      // 库存
                tv_inventory.setText("库存" + stock + "件");
                // A missing key throws JSONException and stops the remaining steps, so the views
                // already set keep their new values while the later ones keep their old values.
                JSONArray thumbs = data.getJSONArray("thumbs");
                // 设置滚动条
                Banner banner;
                for (int i = 0; i < thumbs.length(); i++) {
                    banner = new Banner();
                    // Each thumbnail path from the response is appended to a fixed host prefix to
                    // form the full image URL.
                    banner.setPath("http://203.0.113.10:80" + thumbs.getString(i));
                    bannerList.add(banner);
                }
                displayViewPager(bannerList);   // 展示轮播图
                JSONArray sp_val = data.getJSONArray("sp_val");
                for (int i = 0; i < sp_val.length(); i++) {
                    standardList.add(sp_val.getString(i));
                }
                // 设置数据
                flow_product_specification.setAdapter(new TagAdapter<String>(standardList) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        // Inflated with attachToRoot false, so the tag layout supplies the layout
                        // params and the flow layout adds the view itself. The spaces pad the tag
                        // text.
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_fl_share, flow_product_specification, false);
                        tv.setText("  " + s + "  ");
                        return tv;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void init() {
            mPopView = LayoutInflater.from(context).inflate(R.layout.popup_details_share, null);
            rl_binder = (RelativeLayout) mPopView.findViewById(R.id.rl_binder);
            viewPager_pic = (MyViewPager) mPopView.findViewById(R.id.viewPager_pic);
            ll_point = (LinearLayout) mPopView.findViewById(R.id.ll_point);
            tv_price = (TextView) mPopView.findViewById(R.id.tv_price);
            tv_inventory = (TextView) mPopView.findViewById(R.id.tv_inventory);
            flow_product_specification = (TagFlowLayout) mPopView.findViewById(R.id.flow_product_specification);
            rl_subtract = (RelativeLayout) mPopView.findViewById(R.id.rl_subtract);
            et_num = (EditText) mPopView.findViewById(R.id.et_num);
            rl_add = (RelativeLayout) mPopView.findViewById(R.id.rl_add);
            tv_confirm = (TextView) mPopView.findViewById(R.id.tv_confirm);
            rl_close = (RelativeLayout) mPopView.findViewById(R.id.rl_close);

        }

        private void bindClick() {
            // 数量减
            rl_subtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The minus button stops at 1. Going lower is possible only by typing.
                    if (drugNum > 1) {
                        drugNum--;
                        et_num.setText(drugNum + "");
                    } else {
                        Toast.makeText(context.getApplicationContext(), "商品数量至少为1", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 数量加
            rl_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The plus button stops at the stock. With stock 0 it never increments.
                    if (drugNum < stock) {
                        drugNum++;
                        et_num.setText(drugNum + "");
                    } else {
                        Toast.makeText(context.getApplicationContext(), "商品数量不能多于库存数量", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 关闭弹窗
            rl_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 标签选择
            flow_product_specification.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Stores the text of the tapped tag in the activity's field, so the last
                    // tapped specification is the one submitted.
                    specification = standardList.get(position);
                    return false;
                }
            });

            // 数量改变
            et_num.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any change to the field, including text set by the plus and minus buttons,
                    // is parsed back into drugNum. Cleared text becomes 0.
                    String data = s.toString();
                    if (!StringUtil.isEmpty(data)) {
                        drugNum = Integer.parseInt(data);
                    } else {
                        drugNum = 0;
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // 确定
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in this order: specification chosen, quantity above 0,
                    // quantity within stock. Only then does the qualification check start at stage
                    // 0.
                    if (StringUtil.isEmpty(specification)) {
                        Toast.makeText(context.getApplicationContext(), "请选择产品规格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (drugNum <= 0) {
                        Toast.makeText(context.getApplicationContext(), "商品数量应大于0", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (drugNum > stock) {
                        Toast.makeText(context.getApplicationContext(), "商品数量不能多于库存数量", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断资质是否已审核
                    checkPaperIsUpdata(0, shareType, spellId);
                }
            });
        }

        /**
         * Focusable lets the quantity field take keyboard input and lets the back key close the
         * popup. A background drawable is set because PopupWindow needs one for outside taps to
         * dismiss it on older platforms.
         */
        private void setPopupWindow() {
            // 设置SelectPicPopupWindow的View
            this.setContentView(mPopView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.mypopwindow_anim_style);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup));
            // mPopView点击事件
            mPopView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A finger lifted above the top of the inner panel rl_popup closes the popup.
                    // Returning true consumes every touch on the root view.
                    int height = mPopView.findViewById(R.id.rl_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            // 设置弹窗消失时屏幕恢复不透明
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    context.getWindow().setAttributes(lp);
                }
            });
        }

        // 首页滚动条 start
        // 展示播放图
        private void displayViewPager(final List list) {
            // An empty image list returns at once, so dots and pages from an earlier load stay in
            // place.
            if (list.size() == 0) {
                return;
            }
            ll_point.removeAllViews();
            final int size = list.size();
            LinearLayout.LayoutParams mParams;
            final ImageView[] imageViews = new ImageView[size];
            // Builds one dot per image. The first dot is focused and the others are unfocused.
            for (int x = 0; x < imageViews.length; x++) {
                mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams.setMargins(15, 0, 0, 0);
                ImageView item = new ImageView(context);
                item.setLayoutParams(new LinearLayout.LayoutParams(13, 13));
                imageViews[x] = item;
                if (x == 0) {
                    imageViews[x].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    imageViews[x].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
                ll_point.addView(imageViews[x], mParams);
            }
            // With a single image the dots are hidden and the pager consumes every touch, so it
            // cannot be swiped. With several images touches pass through.
            if (list.size() == 1) {
                ll_point.setVisibility(View.GONE);
                viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                ll_point.setVisibility(View.VISIBLE);
                viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
            HomeViewPagerAdapter viewPagerAdapter = new HomeViewPagerAdapter(context, list, 0);
            viewPager_pic.setAdapter(viewPagerAdapter);
            viewPagerAdapter.notifyDataSetChanged();

            final int size1 = list.size();
            viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    // The old and new positions are reduced modulo the image count. For 3 images,
                    // moving from page 18 to 19 unfocuses dot 0 and focuses dot 1.
                    imageViews[currentIndex % size1].setBackgroundResource(R.drawable.page_indicator_unfocused);
                    imageViews[index % size1].setBackgroundResource(R.drawable.page_indicator_focused);
                    currentIndex = index;
                }
            });
            // Starts at the largest multiple of the image count not above 20, so the start page
            // maps to dot 0. For 3 images this is 20 minus 2, which is 18. currentIndex is set
            // before setCurrentItem, so the listener's unfocus step uses this start page.
            currentIndex = 20 - (20 % size1);
            viewPager_pic.setCurrentItem(currentIndex);
        }
        // 首页滚动条 end
    }

    /**
     * Java和JS交互
     */
    public class AndroidToJS {
        @JavascriptInterface
        public void toPay() {       // 立即采购的点击事件，在WebView的桥接线程上调用，弹窗回到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // The dialog text includes typeText for the current buy type. The listener set through
            // setNegativeButtonListener opens the pay activity for a result with the drug id and
            // buy type, so onActivityResult can refresh this page afterwards.
            final CustomDialog customDialog = new CustomDialog(context);
            customDialog.setTitle("温馨提示");
            customDialog.setContent("付款可享受" + typeText + "最低价格\n若不付款只能享受零售价");
            customDialog.setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(context, DrugDetailsPayActivity.class).putExtra("id", drugId).putExtra("buyType", buyType), PAY_REQUEST_CODE);
                    customDialog.dismissDialog();
                }
            });
            customDialog.showDialog();
                }
            });
        }
    }

    /**
     * 点击拼单item
     *
     * @param view
     * @param list
     */
    @Override
    public void click(View view, List<Spell> list) {
        // The row view's tag holds the row's position in the list; the cast unboxes it. The list
        // popup closes and the detail popup loads that order's spellid before being shown centred
        // over a dimmed window.
        int tag = (int) view.getTag();
        spellListPopupWindow.dismiss();
        int spellid = list.get(tag).getSpellid();
        spellDetailPopupWindow.loadData(spellid);

        WindowManager.LayoutParams lp2 = context.getWindow().getAttributes();
        lp2.alpha = 0.4F;
        context.getWindow().setAttributes(lp2);
        spellDetailPopupWindow.showAtLocation(rlBj, Gravity.CENTER, 0, 0);
    }

    /**
     * 分享参与拼单
     *
     * @param spellId
     */
    @Override
    public void spell(int spellId) {
        // Joining an order reuses the share popup with type 3 and the chosen order id. Its confirm
        // path later sends both to the group-order endpoint.
        spellDetailPopupWindow.dismiss();
        if (loginStatus) {
            // 拼单分享
            detailsSharePopupWindow.setShareType(3, spellId);
            showPopupWindow();
        } else {
            Toast.makeText(context.getApplicationContext(), "您还没有登录，请登录后进行拼单", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * 拼单倒计时结束回调函数
     */
    @Override
    public void countDown(int spellId) {
        // Reports the expired order by putting its id in the path, with no parameters. On code 200
        // the list is reloaded so the expired order drops out. No progress dialog is involved
        // here.
        String spellfailUrl = "http://api.pharmacy.example:81/api/spell_fail/" + spellId;
        List<Parameter> list = new ArrayList<>();
        HttpManager.getInstance().get(list, spellfailUrl, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            loadSpellData();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 检查用户是否完成资质审核
     */
    private void checkPaperIsUpdata(final int type, final int shareType, final int spellId) {
        // Runs in two stages chained through the same endpoint. Stage 0 sends only the token; on
        // code 200 it calls itself with type 1, which adds type=1. Stage 1 picks the next step
        // from shareType. For example, shareType 1 goes through stage 0, then stage 1, then
        // shareDrug. drugNum and specification are read from the fields when the stage-1 response
        // arrives.
        dialog.setMsg("正在添加分享...");
        dialog.show();
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        if (type == 1) {
            list.add(new Parameter("type", 1));
        }
        HttpManager.getInstance().get(list, "http://api.pharmacy.example:81/api/papercheck", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        final String msg = object.getString("msg");
                        if (code == 200) {     // 已完成资质审核
                            if (type == 0) {
                                checkPaperIsUpdata(1, shareType, spellId);
                            } else if (type == 1) {
                                if (shareType == 1) {     // 比价确认-分享比价按钮
                                    shareDrug(drugNum, specification);
                                } else if (shareType == 2) {     // 比价确认-分享拼单按钮
                                    checkAddress(drugNum, specification, shareType, spellId);
                                } else if (shareType == 3) {     // 拼单分享-参加拼单按钮
                                    checkAddress(drugNum, specification, shareType, spellId);
                                }
                            }
                        } else {     // 未完成资质审核
                            // A stage-0 failure sends the user to DocumentActivity to upload
                            // documents. A stage-1 failure shows the server's message. Both close
                            // the progress dialog, while the success path leaves it open for the
                            // next request.
                            if (type == 0) {
                                Toast.makeText(context.getApplicationContext(), "请您在证件管理中先上传证件照片，审核后成为正式会员才可以分享！", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(context, DocumentActivity.class));
                                dialog.dismiss();
                            } else if (type == 1) {
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 判断用户是否已填写地址
     *
     * @param num
     * @param specification
     * @param spellId
     */
    private void checkAddress(final int num, final String specification, final int shareType, final int spellId) {
        // Code 200 means an address exists and the order is submitted. Code 500 opens the address
        // screen. Other codes do nothing beyond closing the dialog, which spellShare shows again
        // for its own request.
        dialog.show();
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/area/check", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {     // 有收货地址
                            spellShare(num, specification, shareType, spellId);
                        } else if (code == 500) {    // 没有收货地址
                            Toast.makeText(context.getApplicationContext(), "您还没有添加地址，请添加", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(context, BuidAdressActivity.class));
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 分享参与拼单
     *
     * @param num           点击立即参团时数量
     * @param specification 产品规格
     */
    private void spellShare(int num, String specification, final int shareType, final int spellId) {
        dialog.show();
        // Sends the drug id, quantity and specification. The type and spellid parameters are added
        // only when joining an existing order (type 3); starting one (type 2) sends neither.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("gid", drugId));
        list.add(new Parameter("num", num));
        list.add(new Parameter("spec", specification));
        list.add(new Parameter("token", application.getToken()));
        if (shareType == 3) {
            list.add(new Parameter("type", 1));
            list.add(new Parameter("spellid", spellId));
        }

        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/order/spelldone", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        // The popup closes whether the order succeeds or fails. The toast text
                        // depends on shareType on success, and the server's message is shown on
                        // failure.
                        if (code == 200) {     // 拼单成功
                            if (shareType == 2) {     // 比价确认-分享拼单按钮
                                Toast.makeText(context.getApplicationContext(), "分享拼单成功", Toast.LENGTH_SHORT).show();
                            } else if (shareType == 3) {     // 拼单分享-参加拼单按钮
                                Toast.makeText(context.getApplicationContext(), "参与拼单成功", Toast.LENGTH_SHORT).show();
                            }
                            detailsSharePopupWindow.dismiss();
                        } else {     // 拼单失败
                            detailsSharePopupWindow.dismiss();
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 分享药品
     *
     * @param num           点击立即参团时数量
     * @param specification 产品规格
     */
    private void shareDrug(final int num, final String specification) {
        // Posts the drug, quantity, specification and buy type to the cart endpoint. The user's
        // level is added as "rank" only when it is non-empty.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("gid", drugId));
        list.add(new Parameter("num", num));
        list.add(new Parameter("spec", specification));
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("type", buyType));
        String drugRank = application.getLevel();
        if (!StringUtil.isEmpty(drugRank)) {
            list.add(new Parameter("rank", drugRank));
        }
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/cart", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {     // 分享成功
                            Toast.makeText(context.getApplicationContext(), "分享商品成功", Toast.LENGTH_SHORT).show();
                            detailsSharePopupWindow.dismiss();
                            // After a successful share, a broadcast with name "updata" goes to the
                            // share-list action, and a dialog then offers to jump there. Its
                            // listener closes the stacked screens and this one, then broadcasts
                            // index 2.
                            Intent intent = new Intent();
                            intent.setAction("com.dratelio.caiyaowang.fragment.ShareFragment");
                            intent.putExtra("name", "updata");
                            context.sendBroadcast(intent);
                            final CustomDialog customDialog = new CustomDialog(context);
                            customDialog.setTitle("温馨提示");
                            customDialog.setContent("飞信分享已接收，是否查看");
                            customDialog.setNegativeButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeLastActivity();
                                    context.finish();
                                    Intent broadcast = new Intent();
                                    broadcast.setAction("com.dratelio.caiyaowang.MainActivity");
                                    broadcast.putExtra("index", 2);
                                    context.sendBroadcast(broadcast);
                                }
                            });
                            customDialog.showDialog();
                        } else {     // 分享失败
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 下单后返回，刷新当前页面
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the pay screen counts, including a cancel, because resultCode is not
        // checked. The product page and the share-popup data are both reloaded.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_REQUEST_CODE) {
            // 刷新页面
            loadData(0);
            // 刷新商品详情弹框
            loadDetailsShare();
        }
    }

    /**
     * 加载详情弹窗中的数据
     */
    private void loadDetailsShare() {  // 获取轮播图
        // Sends a GET with the drug id, buy type and token. Code 200 fills the share popup and
        // allows it to open. Any other code blocks the share button. A JSON error leaves
        // isShowPopup as it was.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("id", drugId));
        list.add(new Parameter("num", buyType));
        list.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().get(list, "http://api.pharmacy.example:81/api/goods/sharedetail", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {     // 加载详情弹窗数据成功
                            JSONObject shareDetail = object.getJSONObject("data");
                            detailsSharePopupWindow.setData(shareDetail);
                            isShowPopup = true;
                        } else {     // 加载详情弹窗数据失败
                            isShowPopup = false;
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // spellAdapter is created in initView, and cancelAllTimers is called on it here so the
        // adapter's timers are handled once the screen is destroyed.
        super.onDestroy();
        if (spellAdapter!=null){
            spellAdapter.cancelAllTimers();
        }
    }
}
