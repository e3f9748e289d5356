/*
 * Shows one supplier's ordinary-drug catalogue. It has a left category list, a grid of
 * subcategories, a paged product list and a rotating banner, and it lets the user follow the
 * supplier and submit chosen quantities for sharing. onCreate reads the supplier id, asks for the
 * follow state, and loads the top-level categories and the banners. The category response selects
 * the first entry and loads the all-goods list through LoadAll; other categories go through
 * loadRightData and then loadDrugList. The field status records which list is active, and
 * onLoadMore and the share button branch on it. Both lists share currentPage, lens and the
 * accumulated jsonArrays, which are reset whenever page 1 is requested.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.adapter.ClassifyRightAdapter;
import com.dratelio.caiyaowang.adapter.HomeViewPagerAdapter;
import com.dratelio.caiyaowang.adapter.OrdinaryPurRightAdapter;
import com.dratelio.caiyaowang.adapter.PCAllMedcineAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Banner;
import com.dratelio.caiyaowang.model.ClassifySecondList;
import com.dratelio.caiyaowang.model.DrugClassify;
import com.dratelio.caiyaowang.model.OrdinaryDrug;
import com.dratelio.caiyaowang.model.PCOrderAllBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.CustomDialog2;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;
import com.dratelio.caiyaowang.widget.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普药采购列表页面
 *
 */
public class OrdinaryPurListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Static handle to the live instance. closeActivity finishes through it, and onDestroy clears
     * it only when it still points to the screen being destroyed, so a newer instance is not unset
     * by an older one.
     */
    public static OrdinaryPurListActivity instence = null;
    private OrdinaryPurListActivity context;

    private ViewPager viewPager_pic;//ViewPager
    private List<Banner> vPagerList;//ViewPager数据源

    /**
     * Raw ViewPager position, not a dot index. The pager listener reduces it modulo the banner
     * count, and the auto-scroll handler advances it by one.
     */
    private int currentIndex;//当前页面的photo_index
    private LinearLayout ll_point;//ViewPager的点
    private RelativeLayout rl_search;//搜索框
    private RelativeLayout rl_binder;//绑定药店
    private PullToRefreshLayout refresh_view;
    private ListView listview_left;//一级菜单
    private GridView listview_right;//二级菜单
    private NoScrollListView listview_drug;//二级菜单下的商品列表
    private RelativeLayout rlBack;
    private RelativeLayout rl_share;
    private RelativeLayout rl_collect;
    private TextView tv_collect;

    private DrugLeftAdapter drugLeftAdapter;
    private ClassifyRightAdapter classifyRightAdapter;
    private List<DrugClassify> leftData;
    private List<ClassifySecondList> rightData;
    private TextView tv_drug_name;
    private String searchText;

    private BaseApplication application;
    private int buyType = -1;
    private int drugFactoryId = -1;//药厂ID
    /**
     * Index of the highlighted row in the left list; DrugLeftAdapter.getView compares each
     * position with it. It is -1 until the category response arrives, so no row is highlighted
     * before then.
     */
    private int oneSelectPosition = -1;
    private SharedPreferences sp;

    /**
     * Activity-level view holder that DrugLeftAdapter.getView overwrites on every call; it only
     * holds the row currently being bound.
     */
    private GroupHolder holder;
    private MyProcessDialog dialog;

    private OrdinaryPurRightAdapter ordinaryPurRightAdapter;
    /**
     * Keeps the banner auto-scroll loop alive. It is set only when more than one banner arrives
     * and is cleared in onDestroy, so the handler stops rescheduling itself.
     */
    private boolean isRunning = false;
    private List<OrdinaryDrug> drugList;

    private int num;
    private int goods_id;
    /**
     * Active list mode: 1 after LoadAll (all goods, data in orderData) and 0 after loadDrugList
     * (one subcategory, data in drugList). The share button, shareDrug and onLoadMore read it to
     * pick the matching list and request.
     */
    private int status;
    /**
     * Raw items from every page loaded so far in the active mode. Each response appends to it and
     * the list is rebuilt from the whole array, so later pages add to earlier ones instead of
     * replacing them. Both modes use it, and page 1 resets it.
     */
    private JSONArray jsonArrays = new JSONArray();
    private String time_content = "";
    private int pageSize = 20;// 每页显示的个数
    private int currentPage = 1;// 当前页数
    /**
     * Item count of the most recent page only. If it is below pageSize, that page was the last
     * one; onLoadMore reports NO_MORE and the load-more footer is hidden.
     */
    private int lens;
    private boolean isCollect = false;
    private int classifyId;
    /**
     * Subcategory id of the drug list now shown, kept so onLoadMore can request the next page of
     * the same subcategory.
     */
    private int drugCid;

    private TextView tv_over;
    private NoScrollListView list_all;
    private PCAllMedcineAdapter medAdapter;
    private List<PCOrderAllBean> orderData;

    private PullableScrollView scrollView;
    private Handler mHandler;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (viewPager_pic != null) {
                        viewPager_pic.setCurrentItem(currentIndex + 1, true);
                    }
                    if (isRunning) {
                        handler.sendEmptyMessageDelayed(0, 4000);
                    }
                    break;
            }
        }
    };

    /**
     * Order matters here. initView creates the dialog and fetches the application object whose
     * token collect(2) sends, and getLastIntent must run first so the supplier id is set before
     * any request is built. collect(2) queries the current follow state, loadData loads the
     * categories and then the all-goods list, and loadViewPagerData loads the banners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordinary_pur_list);
        context = this;
        instence = this;
        //接收上个界面的数据
        getLastIntent();
        //初始化
        initView();
        //绑定监听
        bindClick();
        collect(2);
        loadData();
        loadViewPagerData();
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        handler.removeMessages(0);
        if (instence == this) {
            instence = null;
        }
        super.onDestroy();
    }

    //接收上个界面的数据
    private void getLastIntent() {
        // Supplier id, sent as sid with every catalogue, share and follow request. It is -1 when
        // the extra is absent.
        drugFactoryId = getIntent().getIntExtra("id", -1);
        buyType = getIntent().getIntExtra("buyType", -1);
    }

    //初始化
    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_binder = (RelativeLayout) findViewById(R.id.rl_binder);
        viewPager_pic = (ViewPager) findViewById(R.id.viewPager_pic);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        listview_left = (ListView) findViewById(R.id.listview_left);
        listview_right = (GridView) findViewById(R.id.listview_right);
        listview_drug = (NoScrollListView) findViewById(R.id.listview_drug);
        tv_drug_name = (TextView) findViewById(R.id.tv_drug_name);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Hands the layout its load-more footer view; loadDrugList and LoadAll toggle this view's
        // visibility according to the page size.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        scrollView = (PullableScrollView) findViewById(R.id.scroll_view);
        scrollView.noPullDown = false;
        mHandler = new Handler();
        sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);

        drugLeftAdapter = new DrugLeftAdapter(context);
        classifyRightAdapter = new ClassifyRightAdapter(context);

        ordinaryPurRightAdapter = new OrdinaryPurRightAdapter(context);
        //dialog
        dialog = new MyProcessDialog(context);
        // Shown at startup and dismissed by the callbacks of loadData or LoadAll, including on
        // empty responses, JSON errors and non-200 codes.
        dialog.show();

        application = (BaseApplication) BaseApplication.getInstance();
        medAdapter = new PCAllMedcineAdapter(context, application);
        list_all = (NoScrollListView) findViewById(R.id.list_all);
    }

    //绑定监听
    private void bindClick() {
        // 返回
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 输入框 search
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search scoped to this supplier, passing the id as the sid extra (a string,
                // "-1" when no id was given) together with a type extra of "7".
                startActivity(new Intent(context, SearchActivity.class).putExtra("sid", "" + drugFactoryId).putExtra("type", "7"));
            }
        });
        // 分享
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In all-goods mode the chosen quantities live in orderData, otherwise in
                // drugList. Sharing starts only if at least one item has a quantity above zero,
                // and shareDrug relies on that when it strips the leading separator.
                if (status == 1) {
                    int num = 0;
                    for (int i = 0; i < orderData.size(); i++) {
                        int goodsId = orderData.get(i).getGoods_id();
                        int number = orderData.get(i).getNum();

                        if (number > 0) {
                            num++;
                        }
                    }
                    if (num > 0) {
                        //分享药品
                        checkPaperIsUpdata(0);
                    } else {
                        Toast.makeText(context.getApplicationContext(), "您还没有选择药品", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int num = 0;
                    for (int i = 0; drugList != null && i < drugList.size(); i++) {
                        int number = drugList.get(i).getNum();
                        int id = drugList.get(i).getId();
                        if (number > 0) {
                            num++;
                        }
                    }
                    if (num > 0) {
                        //分享药品
                        checkPaperIsUpdata(0);
                    } else {
                        Toast.makeText(context.getApplicationContext(), "您还没有选择药品", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
        // 左侧listView点击事件
        listview_left.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the all-goods entry. It shows the paged list_all, hides the subcategory
                // grid and reloads from page 1 through LoadAll. Any other row loads that
                // category's subcategory grid, and the product list waits for a grid click.
                if (position == 0) {
                    oneSelectPosition = position;
                    drugLeftAdapter.notifyDataSetChanged();

                    classifyId = ((DrugClassify) parent.getItemAtPosition(position)).getId();
                    refresh_view.setVisibility(View.VISIBLE);
                    listview_right.setVisibility(View.GONE);

                    list_all.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    listview_drug.setVisibility(View.GONE);
                    tv_drug_name.setVisibility(View.GONE);

                    // Resets paging so LoadAll replaces jsonArrays and orderData instead of
                    // appending to the previous category's pages.
                    currentPage = 1;
                    LoadAll();
                    dialog.show();
                } else {
                    oneSelectPosition = position;
                    drugLeftAdapter.notifyDataSetChanged();
                    classifyId = ((DrugClassify) parent.getItemAtPosition(position)).getId();
                    listview_right.setVisibility(View.VISIBLE);
                    refresh_view.setVisibility(View.GONE);
                    refresh_view.setVisibility(View.GONE);

                    rl_share.setVisibility(View.GONE);
                    listview_drug.setVisibility(View.VISIBLE);

                    loadRightData();
                    tv_drug_name.setVisibility(View.VISIBLE);
                    dialog.show();
                }
            }
        });

        // 右侧GridView点击事件
        listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the product list for the tapped subcategory from page 1. The id is stored
                // in drugCid so load-more keeps requesting the same subcategory.
                int cid = rightData.get(position).getId();
                String catname = rightData.get(position).getCatname();
                dialog.show();
                listview_right.setVisibility(View.GONE);
                refresh_view.setVisibility(View.VISIBLE);

                rl_share.setVisibility(View.VISIBLE);
                tv_drug_name.setText(catname);
                currentPage = 1;
                drugCid = cid;
                loadDrugList(cid);
            }
        });

        // 取消关注或已关注
        rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles following. When followed it sends type 3, whose success sets the label
                // back to "+ 关注"; otherwise it sends type 1, whose success sets "已关注". On failure
                // either way the server message is shown as a toast.
                if (isCollect) {
                    collect(3);
                } else {
                    collect(1);
                }
            }
        });
    }


    /**
     * Runs the sharing check in two stages. A type 0 call checks the documents and, on code 200,
     * calls itself with type 1. That second call's 200 triggers shareDrug. A non-200 at stage 0
     * shows a notice and opens DocumentActivity, and a non-200 at stage 1 shows the server
     * message. The dialog stays up along the success chain until shareDrug's callback dismisses
     * it.
     */
    private void checkPaperIsUpdata(final int type) {
        dialog.setMsg("正在添加分享...");
        dialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        // Only the second stage adds the type parameter; the first stage sends the token alone.
        if (type == 1) {
            params.add(new Parameter("type", 1));
        }
        HttpManager.getInstance().get(params, "http://api.pharmacy.example:81/api/papercheck", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                if (StringUtil.isEmpty(resultStr)) {
                    dialog.dismiss();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(resultStr);
                    int recode = object.getInt("code");
                    String msg = object.getString("msg");
                    if (recode == 200) {
                        if (type == 0) {
                            checkPaperIsUpdata(1);
                        } else if (type == 1) {
                            //提交分享
                            shareDrug();
                        }
                    } else {
                        if (type == 0) {//只检测,没有证件
                            Toast.makeText(context.getApplicationContext(), "请您在证件管理中先上传证件照片，审核后成为正式会员才可以分享！", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(context, DocumentActivity.class));
                            dialog.dismiss();
                        } else if (type == 1) {//上传过的

                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    //分享
    private void shareDrug() {
        List<Parameter> params = new ArrayList<>();
        // Builds two parallel underscore-joined strings from the items with a positive quantity,
        // taking them from orderData or drugList according to status. For example, goods 5×2 and
        // 9×1 give ids "_5_9" and nums "_2_1", and substring(1) turns them into "5_9" and "2_1".
        // At least one selected item is required, or substring(1) fails on the empty string.
        if (status == 1) {
            //所有商品订单
            String ids = "";
            String nums = "";
            for (int i = 0; i < orderData.size(); i++) {
                int mynum = orderData.get(i).getNum();
                int myId = orderData.get(i).getGoods_id();
                if (mynum > 0) {
                    ids = ids + "_" + myId;
                    nums = nums + "_" + mynum;
                }
            }
            params.add(new Parameter("sid", drugFactoryId));
            params.add(new Parameter("token", application.getToken()));
            params.add(new Parameter("count_id", ids.substring(1)));//商品id；
            params.add(new Parameter("count_num", nums.substring(1)));//商品数量；
        } else {
            String ids = "";
            String nums = "";
            for (int i = 0; i < drugList.size(); i++) {
                int number = drugList.get(i).getNum();
                int id = drugList.get(i).getId();
                if (number > 0) {
                    ids = ids + "_" + id;
                    nums = nums + "_" + number;
                }
            }
            String count_id = ids.substring(1, ids.length());
            String count_num = nums.substring(1, nums.length());
            Log.e("OrdinaryPurList", count_id + "=======" + count_num);

            params.add(new Parameter("sid", drugFactoryId));
            params.add(new Parameter("token", application.getToken()));
            params.add(new Parameter("count_id", count_id));//商品id；
            params.add(new Parameter("count_num", count_num));//商品数量；
        }

        HttpManager.getInstance().post(params, "http://api.pharmacy.example:81/api/cart/commonadd", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                if (!StringUtil.isEmpty(resultStr)) {
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        int recode = object.getInt("code");
                        String msg = object.getString("msg");
                        // On success it shows the confirmation dialog and broadcasts an intent
                        // whose action names OrdinaryFragment, with name "updata", so a registered
                        // receiver can refresh. The progress dialog is dismissed after every
                        // outcome.
                        if (recode == 200) {
                            ShowDialog();
                            Intent intent = new Intent();
                            intent.setAction("com.dratelio.caiyaowang.fragment.OrdinaryFragment");
                            intent.putExtra("name", "updata");
                            context.sendBroadcast(intent);
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });

    }

    //加载出第一个一级导航数据
    private void loadData() {
        // Loads top-level categories. On a non-empty result it selects the first one, highlights
        // row 0, switches to the all-goods layout and calls LoadAll, which dismisses the dialog.
        // Any empty, failing or non-200 response dismisses the dialog here instead.
        leftData = new ArrayList<>();

        List<Parameter> params = new ArrayList<>();
        HttpManager.getInstance().get(params, "http://api.pharmacy.example:81/api/type", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                if (StringUtil.isEmpty(resultStr)) {
                    dialog.dismiss();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(resultStr);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");

                    if (code == 200) {
                        JSONArray array = object.getJSONArray("data");
                        if (array.length() > 0) {
                            leftData = JSON.parseArray(array.toString(), DrugClassify.class);
                            // classifyId and oneSelectPosition are set before the adapter is
                            // attached, so the first getView pass already highlights row 0.
                            classifyId = leftData.get(0).getId();
                            oneSelectPosition = 0;
                            drugLeftAdapter.setData(leftData);
                            listview_left.setAdapter(drugLeftAdapter);
                            drugLeftAdapter.notifyDataSetChanged();
                            list_all.setVisibility(View.VISIBLE);
                            listview_right.setVisibility(View.GONE);
                            refresh_view.setVisibility(View.VISIBLE);
                            rl_share.setVisibility(View.VISIBLE);
                            LoadAll();


                        } else {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    //切换左侧导航时加载二级条目

    private void loadRightData() {
        // Requests the subcategories of classifyId. Code 200 fills the grid and 501 shows an empty
        // grid; other codes keep the previous grid contents. In every case the callback then shows
        // the grid, hides list_all and dismisses the dialog.
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("type", 1));
        params.add(new Parameter("pid", classifyId));
        HttpManager.getInstance().get(params, "http://api.pharmacy.example:81/api/type", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                if (!StringUtil.isEmpty(resultStr)) {
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");

                        if (code == 200) {
                            JSONArray array = object.getJSONArray("data");
                            rightData = JSON.parseArray(array.toString(), ClassifySecondList.class);
                            classifyRightAdapter.setData(rightData);
                            listview_right.setAdapter(classifyRightAdapter);
                            classifyRightAdapter.notifyDataSetChanged();

                        } else if (code == 501) {
                            rightData = new ArrayList<>();
                            classifyRightAdapter.setData(rightData);
                            listview_right.setAdapter(classifyRightAdapter);
                            classifyRightAdapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                list_all.setVisibility(View.GONE);
                listview_drug.setVisibility(View.VISIBLE);
                listview_right.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

    }

    private void loadDrugList(int cid) {
        // Switches to subcategory mode before the response arrives, so a load-more that runs
        // meanwhile already requests this list.
        status = 0;

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("cid", cid));
        params.add(new Parameter("sid", drugFactoryId));
        params.add(new Parameter("page", currentPage));
        HttpManager.getInstance().get(params, "http://api.pharmacy.example:81/api/common_goods", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultStr)) {
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");

                        if (code == 200) {
                            loaded = true;
                            JSONObject obj = object.getJSONObject("data");
                            JSONArray array = obj.getJSONArray("data");

                            // Page 1 starts fresh; later pages keep the accumulated jsonArrays and
                            // rebuild drugList from all of them. Each rebuilt entry takes id, name
                            // and price from the JSON and starts with quantity 0.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                drugList = new ArrayList<>();
                            } else {
                                drugList.clear();
                            }

                            lens = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                jsonArrays.put(array.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                for (int i = 0; i < jsonArrays.length(); i++) {
                                    OrdinaryDrug ordinaryDrug = new OrdinaryDrug();
                                    ordinaryDrug.setId(jsonArrays.getJSONObject(i).getInt("id"));
                                    ordinaryDrug.setName(jsonArrays.getJSONObject(i).getString("name"));
                                    ordinaryDrug.setPrice(jsonArrays.getJSONObject(i).getString("price"));
                                    ordinaryDrug.setNum(0);
                                    drugList.add(ordinaryDrug);
                                }
                            }

                            // With pageSize 20, a page of 20 items leaves the load-more footer
                            // visible, and a page of, say, 7 hides it and shows the end label
                            // tv_over.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            ordinaryPurRightAdapter.setData(drugList);
                            listview_drug.setAdapter(ordinaryPurRightAdapter);
                            ordinaryPurRightAdapter.notifyDataSetChanged();


                        } else if (code == 501) {
                            drugList = new ArrayList<>();
                            jsonArrays = new JSONArray();

                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);


                            if (jsonArrays.length() > 0) {
                                drugList = JSON.parseArray(jsonArrays.toString(), OrdinaryDrug.class);
                            }

                            ordinaryPurRightAdapter.setData(drugList);
                            listview_drug.setAdapter(ordinaryPurRightAdapter);
                            ordinaryPurRightAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // onLoadMore increments currentPage before the request. Rolling it back when the
                // page did not load keeps the next load-more asking for the same page instead of
                // skipping one.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });

    }

    // 关注或取消关注
    private void collect(final int type) {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("sid", drugFactoryId));
        params.add(new Parameter("type", type));

        HttpManager.getInstance().post(params, "http://api.pharmacy.example:81/api/fav/business_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                if (StringUtil.isEmpty(resultStr)) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(resultStr);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");

                    if (code == 200) {
                        if (type == 1) {
                            isCollect = true;
                            tv_collect.setText("已关注");
                        } else if (type == 2) {
                            isCollect = false;
                            tv_collect.setText("+ 关注");
                        } else if (type == 3) {
                            isCollect = false;
                            tv_collect.setText("+ 关注");
                        }
                    } else {
                        if (type == 1) {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else if (type == 2) {
                            isCollect = true;
                            tv_collect.setText("已关注");
                        } else if (type == 3) {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    // ViewPager数据
    private void loadViewPagerData() {
        // Fetches banner images with a type parameter of 4. When more than one image arrives and
        // the screen is still alive, it starts the 4000 ms auto-scroll loop, then builds the pager
        // and dots. A non-200 code or a JSON error leaves the banner empty.
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("type", 4));
        HttpManager.getInstance().get(params, "http://api.pharmacy.example:81/api/get_banner", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                if (StringUtil.isEmpty(resultStr)) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(resultStr);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    if (code == 200) {
                        JSONObject obj = object.getJSONObject("data");
                        JSONArray array = obj.getJSONArray("images");
                        vPagerList = new ArrayList<>();
                        vPagerList = JSON.parseArray(array.toString(), Banner.class);
                        if (vPagerList.size() > 1 && !isDestroyed()) {
                            isRunning = true;
                            handler.sendEmptyMessageDelayed(0, 4000);
                        }
                        displayViewPager(vPagerList);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    // 轮播
    private void displayViewPager(List<Banner> viewPagerlist) {
        // Builds one 13×13 indicator dot per banner, 15 px apart, with the first focused. A single
        // banner hides the dots and consumes all touches so it cannot be swiped; with more,
        // touches pass through to the pager.
        if (viewPagerlist.size() == 0) {
            return;
        }
        ll_point.removeAllViews();
        final int size = viewPagerlist.size();
        final ImageView[] imageViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 0, 0, 0);
            ImageView img = new ImageView(context);
            img.setLayoutParams(new LinearLayout.LayoutParams(13, 13));
            imageViews[i] = img;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            ll_point.addView(imageViews[i], params);
        }

        if (viewPagerlist.size() == 1) {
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
        // The last constructor argument is passed through unchanged to HomeViewPagerAdapter; its
        // meaning is defined there.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(context, viewPagerlist, 1);
        viewPager_pic.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        final int s = viewPagerlist.size();
        viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Dots are indexed modulo the banner count. With 3 banners, moving from page 18 to
                // 19 unfocuses dot 18 % 3 = 0 and focuses dot 19 % 3 = 1.
                imageViews[(currentIndex) % s].setBackgroundResource(R.drawable.page_indicator_unfocused);
                imageViews[i % s].setBackgroundResource(R.drawable.page_indicator_focused);
                currentIndex = i;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 起始页取能被图片数整除的位置，使第一张图对应第一个点
        int start = 20 - 20 % size;
        currentIndex = start;
        viewPager_pic.setCurrentItem(currentIndex);
    }

    /*
     * 下拉刷新
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The label shows the time saved by the previous refresh. The current time is written
        // afterwards, so the next refresh shows this one.
        time_content = context.getResources().getString(R.string.xlistview_header_last_refresh_time);
        time_content = time_content + sp.getString("lastTime", "");

        pullToRefreshLayout.setRefreshTime(time_content);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After a 2-second delay it restarts from page 1 through loadData, which reselects
                // the first category and reloads the all-goods list; any subcategory view is left.
                // The finishing check skips the reload if the screen is closing during the delay.
                if (!OrdinaryPurListActivity.this.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);

        String times = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", times);
        editor.commit();
    }

    /*
     * 加载更多
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Because lens holds only the last page's count, a short page stops paging at once.
        // Otherwise the next page is requested after one second for whichever list status marks as
        // active. Success is reported without waiting for the response, and a failed request rolls
        // currentPage back inside the loaders.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!OrdinaryPurListActivity.this.isFinishing()) {
                        currentPage++;
                        if (status == 0) {
                            loadDrugList(drugCid);
                        } else {
                            LoadAll();
                        }
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Loads one page of all goods for this supplier, with a type parameter of "3", and switches to
     * all-goods mode (status 1). Pages accumulate in jsonArrays and orderData is parsed again from
     * the whole array. An empty response rolls back currentPage and dismisses the dialog.
     */
    public void LoadAll() {
        status = 1;

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("type", "3"));
        params.add(new Parameter("sid", drugFactoryId));
        params.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(params, "http://api.pharmacy.example:81/api/goods_all_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultStr, Exception e) {
                if (StringUtil.isEmpty(resultStr)) {
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    dialog.dismiss();
                    return;
                }

                try {
                    JSONObject object = new JSONObject(resultStr);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");

                    if (code == 200) {
                        JSONObject obj = object.getJSONObject("data");
                        JSONArray array = obj.getJSONArray("data");

                        // Page 1 discards the rows from earlier loads. Later pages keep them, and
                        // orderData is replaced by the parse of everything accumulated so far.
                        if (currentPage <= 1) {
                            jsonArrays = new JSONArray();
                            orderData = new ArrayList<>();
                        } else {
                            orderData.clear();
                        }

                        lens = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            jsonArrays.put(array.get(i));
                        }
                        if (jsonArrays.length() > 0) {
                            orderData = JSON.parseArray(jsonArrays.toString(), PCOrderAllBean.class);
                        }

                        if (lens < pageSize) {
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                        } else {
                            refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                            tv_over.setVisibility(View.GONE);
                        }

                        medAdapter.setData(orderData);
                        list_all.setAdapter(medAdapter);
                        medAdapter.notifyDataSetChanged();


                    } else if (code == 501) {
                        orderData = new ArrayList<>();
                        jsonArrays = new JSONArray();
                        refresh_view.loadmoreView.setVisibility(View.GONE);
                        tv_over.setVisibility(View.VISIBLE);

                        if (jsonArrays.length() > 0) {
                            orderData = JSON.parseArray(jsonArrays.toString(), PCOrderAllBean.class);
                        }

                        medAdapter.setData(orderData);
                        list_all.setAdapter(medAdapter);
                        medAdapter.notifyDataSetChanged();
                    }

                    list_all.setVisibility(View.VISIBLE);
                    listview_drug.setVisibility(View.GONE);
                    listview_right.setVisibility(View.GONE);
                    dialog.dismiss();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    //分享成功弹出框
    public void ShowDialog() {
        // This local dialog hides the activity's progress dialog field; it only confirms that
        // sharing succeeded.
        CustomDialog2 dialog = new CustomDialog2(context);
        dialog.setTitle("温馨提示");
        dialog.setContent("请在 飞信分享-->普采分享 中查看");
        dialog.showDialog();
    }

    /**
     * Finishes this screen and, when their static instances are set, OrdinaryPurchaseActivity and
     * DrugstoreActivity as well.
     */
    public void closeActivity() {
        if (instence != null) {
            instence.finish();
        }
        if (OrdinaryPurchaseActivity.instence != null) {
            OrdinaryPurchaseActivity.instence.finish();
        }
        if (DrugstoreActivity.instance != null) {
            DrugstoreActivity.instance.finish();
        }
    }

    /**
     * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class GroupHolder {
        TextView title;
        View blue_line;
        RelativeLayout relativeLayout;
    }

    /**
     * Binds top-level categories to the left list. setData must run before the adapter is
     * attached, because getCount reads the list directly. The row at oneSelectPosition gets a
     * white background, the subject text colour and the visible blue line; all other rows get the
     * grey background and no line.
     */
    private class DrugLeftAdapter extends BaseAdapter {
        private Context context;
        private List<DrugClassify> list;

        public DrugLeftAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<DrugClassify> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                holder = new GroupHolder();
                view = LayoutInflater.from(context).inflate(R.layout.group_item,
                        parent, false);
                holder.title = (TextView) view.findViewById(R.id.textTitle);
                holder.blue_line = view.findViewById(R.id.blue_line);
                holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                view.setTag(holder);

            } else {
                holder = (GroupHolder) view.getTag();
            }
            if (oneSelectPosition == position) {
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.title.setTextColor(getResources().getColor(R.color.subject_color));
                holder.blue_line.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_f2));
                holder.title.setTextColor(getResources().getColor(R.color.text_color_65));
                holder.blue_line.setVisibility(View.GONE);
            }

            holder.title.setText(list.get(position).getCatname());
            return view;
        }
    }
}
