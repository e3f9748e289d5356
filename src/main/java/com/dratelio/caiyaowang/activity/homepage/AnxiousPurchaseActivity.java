/*
 * Shows one seller's storefront, identified by the "id" extra. The screen has an auto-rotating
 * banner, a follow button, a category list on the left and either an all-goods grid or a
 * per-category list on the right. onCreate fires the follow-status query, the category load and
 * the banner load. A successful category load selects entry 0 and starts LoadAll for the grid.
 * Left-list clicks switch between LoadAll and loadRightData. Both loaders share currentPage, lens
 * and jsonArrays, so pull-to-refresh and load-more page through whichever result set those fields
 * last held.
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
import com.dratelio.caiyaowang.adapter.AllMedcineAdapter;
import com.dratelio.caiyaowang.adapter.AnxiousPurRightAdapter;
import com.dratelio.caiyaowang.adapter.HomeViewPagerAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Banner;
import com.dratelio.caiyaowang.model.DrugClassify;
import com.dratelio.caiyaowang.model.OrderAllBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.SecondDrug;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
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
 * Besides the screen itself, it acts as the pull-to-refresh listener so that refresh and load-more
 * gestures land in onRefresh and onLoadMore.
 */
public class AnxiousPurchaseActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Holds this activity; the anonymous listeners and the inner adapter use it wherever a Context
     * is needed.
     */
    private AnxiousPurchaseActivity context;
    /**
     * Grid for the all-goods view. Only one of it and listview_right is visible at a time, and
     * onLoadMore checks its visibility to decide whether to page.
     */
    private GridView list_all;
    /**
     * 控件
     */
    private RelativeLayout rlBack;
    private RelativeLayout rl_search;
    private RelativeLayout rl_binder;
    private ViewPager viewPager_pic;
    private LinearLayout ll_point;
    private ListView listview_left;
    private PullableScrollView scrollView;
    private NoScrollListView listview_right;
    private RelativeLayout rl_collect;
    private TextView tv_collect;
    /**
     * 数据
     */
    private List<Banner> vPagerList;
    /**
     * Position last selected in the banner pager. It may far exceed the banner count, so the
     * indicator dot is always picked with currentIndex % size.
     */
    private int currentIndex;
    /**
     * Left-list row drawn as selected; -1 means none until loadData sets it to 0.
     */
    private int oneSelectPosition = -1;
    /**
     * Created only after categories arrive, so the left-list click handler relies on loadData
     * having succeeded first.
     */
    private DrugLeftAdapter drugLeftAdapter;
    private AnxiousPurRightAdapter anxiousPurRightAdapter;
    /**
     * Category list from loadData; row 0 is treated as the all-goods entry by the click handler.
     */
    private List<DrugClassify> leftData;
    /**
     * Goods for the selected category, rebuilt from jsonArrays on each loadRightData response.
     */
    private List<SecondDrug> rightData = new ArrayList<SecondDrug>();
    private PullToRefreshLayout refresh_view;
    /**
     * Plain handler used only to delay load-more work by one second.
     */
    private Handler mHandler;
    /**
     * Drives the banner carousel. Message 0 moves the pager one page forward and, while isRunning
     * is true, re-posts itself 4000 ms later, so one message keeps the loop alive.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {// 自动轮播
                if (null != viewPager_pic) {
                    viewPager_pic.setCurrentItem(
                            currentIndex + 1, true);
                }
                if (isRunning)// 如果在运行，则循环发送消息执行轮播
                {
                    handler.sendEmptyMessageDelayed(0, 4000);// 每隔4秒轮播
                }
            }
        }
    };
    /**
     * Preferences file that remembers the previous pull-to-refresh time under "lastTime".
     */
    private SharedPreferences sp;
    /**
     * Gates the carousel loop. It is set only when more than one banner loads and cleared in
     * onDestroy.
     */
    private boolean isRunning = false;
    private MyProcessDialog myProcessDialog;
    private int pageSize = 20;// 每页显示条目数量
    private int currentPage = 1;// 当前页码
    /**
     * Item count of the most recent page. A value below pageSize (20) means the last page was
     * reached, and onLoadMore then reports no more data.
     */
    private int lens;//接受返回的个数
    /**
     * Seller id from the "id" intent extra, or -1 when absent; it goes into every request URL or
     * parameter list.
     */
    private int drugFactoryId = -1;
    private TextView tv_over;

    /**
     * Application singleton, source of the login token sent by collect.
     */
    private BaseApplication application;
    private AllMedcineAdapter medAdapter;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only when it
     * still points at this activity.
     */
    public static AnxiousPurchaseActivity instance;
    private int classifyId;
    /**
     * Goods for the all-goods grid; item clicks read the goods id from it by position.
     */
    private List<OrderAllBean> orderData;
    /**
     * Running JSON array of every page received so far. LoadAll and loadRightData both append to
     * it and re-parse the whole array into their list.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Reused row holder for the category adapter, reassigned on each getView call.
     */
    private GroupHolder holder;
    private String TAG = "TAG";
    /**
     * Follow state shown on the button; it decides whether a tap sends type 3 or type 1 to
     * collect.
     */
    private boolean isCollect = false;
    private String searchText;

    //购买类型标识，由上一个页面传入
    public static int buyType = -1;

    /**
     * Reads the intent after the views are built and before any request, because every request
     * needs drugFactoryId. collect(2) only queries the follow state to set the button label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anxious_purchase);
        context = this;
        instance = this;
        initView();
        getLastIntent();
        bindClick();
        collect(2);
        loadData();
        loadViewPagerData();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag stops handleMessage from re-posting, and removing pending messages
        // drops the one already queued, so the carousel stops touching the destroyed pager.
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        // Only clears the static handle if a newer instance has not replaced it already.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLastIntent() {
        // 接收从上一个页面传过来的id
        drugFactoryId = getIntent().getIntExtra("id", -1);
        // The static buyType keeps the caller's purchase type, or -1, and is forwarded to the drug
        // detail screen on grid clicks.
        buyType = getIntent().getIntExtra("buyType", -1);
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_binder = (RelativeLayout) findViewById(R.id.rl_binder);
        viewPager_pic = (ViewPager) findViewById(R.id.viewPager_pic);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        listview_left = (ListView) findViewById(R.id.listview_left);
        listview_right = (NoScrollListView) findViewById(R.id.listview_right);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Hands the footer view to the refresh layout so the loaders can show or hide it through
        // refresh_view.loadmoreView.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        scrollView = (PullableScrollView) findViewById(R.id.scroll_view);
        // Allows pull-down on the scroll view so onRefresh can fire.
        scrollView.noPullDown = false;
        mHandler = new Handler();
        sp = getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        anxiousPurRightAdapter = new AnxiousPurRightAdapter(context);
        myProcessDialog = new MyProcessDialog(context);
        application = (BaseApplication) BaseApplication.getInstance();
        medAdapter = new AllMedcineAdapter(context, application);
        list_all = (GridView) findViewById(R.id.list_all);
    }

// 绑定点击事件
    private void bindClick() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //搜索
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens search with type "1" and the seller id as a string, which limits the
                // search to this seller's goods.
                startActivity(new Intent(context,SearchActivity.class).putExtra("type","1").putExtra("sid",drugFactoryId+""));
            }
        });

        //药品分类
        listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 switches to the grid and reloads every goods page from page 1. Any other
                // row shows the category list and loads that category from page 1.
                if (position ==0){
                    // 加载所有药品
                    currentPage = 1;
                    // LoadAll runs before the spinner is shown, which is harmless because the
                    // callback comes asynchronously and dismisses it.
                    LoadAll();
                    oneSelectPosition = position;
                    drugLeftAdapter.notifyDataSetChanged();
                    // classifyId is what loadRightData puts in its URL, so it must be set before
                    // that call.
                    classifyId =leftData.get(position).getId();
                    listview_right.setVisibility(View.GONE);
                    list_all.setVisibility(View.VISIBLE);
                    myProcessDialog.show();
                }else {
                    // 其他药品分类
                    list_all.setVisibility(View.GONE);
                    listview_right.setVisibility(View.VISIBLE);
                    oneSelectPosition = position;
                    drugLeftAdapter.notifyDataSetChanged();
                    classifyId =leftData.get(position).getId();
                    myProcessDialog.show();
                    currentPage = 1;
                    loadRightData();
                }
            }
        });

        //点击关注
        rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends unfollow (3) when followed and follow (1) otherwise; the label changes
                // only once the server answers with code 200.
                if (isCollect){
                    collect(3);
                }else {
                    collect(1);
                }

            }
        });

        //分类药品列表，点击无操作
        listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        //查看所有药品
        list_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Uses orderData by grid position, which matches because the grid adapter was
                // given the same list.
                Intent intent =new Intent(context, DrugDetailsActivity.class);
                intent.putExtra("id",orderData.get(position).getGoods_id());
                intent.putExtra("buyType",buyType);
                startActivity(intent);

            }
        });


    }

    /**
     * describe:获取分类数据
     */
    private void loadData() {
        // Starts from an empty category list, so a failed request leaves leftData non-null but
        // empty.
        myProcessDialog.show();
        leftData =new ArrayList<DrugClassify>();
        // Categories come from a GET with the seller id in the path and no query parameters.
        String url = "http://api.medshop.example:81/api/zhilist/" + drugFactoryId;
        final List<Parameter> parameters = new ArrayList<Parameter>();
        HttpManager.getInstance().get(parameters, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception e) {
                // Every path except a non-empty category list dismisses the spinner here; in the
                // success path LoadAll dismisses it instead.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject rootObject = new JSONObject(result);
                        int code = rootObject.getInt("code");
                        String msg = rootObject.getString("msg");
                        if (code == 200) {
                            JSONArray data = rootObject.getJSONArray("data");
                            // An empty array leaves the left list without an adapter, and the
                            // right side stays as it was.
                            if (data.length()>0){
                                leftData = JSON.parseArray(data.toString(), DrugClassify.class);
                                // Selects the first category and loads the all-goods grid, which
                                // matches the click handler's treatment of row 0.
                                classifyId =leftData.get(0).getId() ;
                                oneSelectPosition =0;
                                drugLeftAdapter = new DrugLeftAdapter(context, leftData);
                                listview_left.setAdapter(drugLeftAdapter);
                                drugLeftAdapter.notifyDataSetChanged();
                                LoadAll();
                                list_all.setVisibility(View.VISIBLE);
                                listview_right.setVisibility(View.GONE);
                            } else {
                                myProcessDialog.dismiss();
                            }

                        } else {
                            myProcessDialog.dismiss();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        myProcessDialog.dismiss();
                    }
                } else {
                    myProcessDialog.dismiss();
                }
            }
        });
    }

    /**
     * describe:获取右侧查看数据
     */
    private void loadRightData() {
        // The category, not a page number, is part of the path; currentPage only affects how
        // results are merged below.
        String url = "http://api.medshop.example:81/api/goods_lists/" + drugFactoryId+"/comment/"+classifyId+"/type/2";
        final List<Parameter> parameters = new ArrayList<Parameter>();
        HttpManager.getInstance().get(parameters, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception e) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject rootObject = new JSONObject(result);
                        int code = rootObject.getInt("code");
                        String msg = rootObject.getString("msg");
                        if (code == 200) {
                            JSONArray data = rootObject.getJSONArray("data");
                            // On page 1 the accumulator is reset. On later pages only the list is
                            // cleared, so jsonArrays keeps earlier pages and the new items append
                            // to them.
                            if (currentPage > 1) {
                                rightData.clear();
                            } else {
                                jsonArrays = new JSONArray();
                                rightData = new ArrayList<SecondDrug>();
                            }
                            // Example: a first page of 20 items gives lens = 20, so the load-more
                            // footer shows; a next page of 7 gives lens = 7 and shows tv_over.
                            lens = data.length();
                            for (int i = 0; i < data.length(); i++) {
                                jsonArrays.put(data.get(i));
                            }
                            // Re-parses the full accumulated array, so rightData ends up holding
                            // every page so far, not just the newest.
                            if (jsonArrays.length()>0){
                                rightData = JSON.parseArray(jsonArrays.toString(), SecondDrug.class);
                            }
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            anxiousPurRightAdapter.setData(rightData,drugFactoryId);
                            listview_right.setAdapter(anxiousPurRightAdapter);
                            anxiousPurRightAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            rightData = new ArrayList<SecondDrug>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length()>0){
                                rightData = JSON.parseArray(jsonArrays.toString(), SecondDrug.class);
                            }
                            anxiousPurRightAdapter.setData(rightData,drugFactoryId);
                            listview_right.setAdapter(anxiousPurRightAdapter);
                            anxiousPurRightAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // The spinner is dismissed after every response, including empty ones and parse
                // failures.
                myProcessDialog.dismiss();
            }
        });
    }


    // 关注接口
    private void collect(final int type) {
        // The request carries the login token, the seller id and the action type, where 1, 2 and 3
        // are follow, status query and unfollow as used by the callers.
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("sid", drugFactoryId));
        list.add(new Parameter("type", type));
        HttpManager.getInstance().post(list, "http://api.medshop.example:81/api/fav/business_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception error) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // On code 200, type 1 marks the seller followed, while types 2 and 3 mark
                        // it not followed.
                        if (code == 200) {
                            if (type == 1) {//关注成功
                                isCollect = true;
                                tv_collect.setText("已关注");
                            } else if (type == 2) {//未关注
                                isCollect = false;
                                tv_collect.setText("+ 关注");
                            }else if (type == 3){
                                isCollect = false;
                                tv_collect.setText("+ 关注");
                            }
                        } else {
                            // On a non-200 code, follow and unfollow show the server message. A
                            // status query (type 2) instead treats the failure as "already
                            // followed" and sets the label accordingly.
                            if (type == 1) {//关注失败
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            } else if (type == 2) {//已关注
                                isCollect = true;
                                tv_collect.setText("已关注");
                            }else if (type == 3){
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * describe:获取ViewPager的数据
     */
    private void loadViewPagerData() {
        // Banner type 3 is sent as a query parameter.
        final List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("type", 3));
        HttpManager.getInstance().get(list, "http://api.medshop.example:81/api/get_banner", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception error) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            JSONArray images = data.getJSONArray("images");

                            // The empty list is replaced right away by the parsed one.
                            vPagerList = new ArrayList<>();
                            vPagerList = JSON.parseArray(images.toString(), Banner.class);

                            // The carousel starts only with at least two banners and only if the
                            // activity still exists, so a late response cannot restart the loop
                            // after onDestroy.
                            if (vPagerList.size() > 1 && !isDestroyed()) {
                                isRunning  = true;
                                handler.sendEmptyMessageDelayed(0, 4000);
                            }

                            // Runs even when the loop was not started, so a single banner is still
                            // shown, just without rotation.
                            displayViewPager(vPagerList);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * describe:显示vPager
     */
    private void displayViewPager(List vPagerList) {

        // An empty banner list leaves the pager and dots untouched.
        if (vPagerList.size() == 0) {
            return;
        }
        // Rebuilds one dot per banner; the first dot starts highlighted to match the start
        // position chosen at the end of this method.
        ll_point.removeAllViews();
        int size = vPagerList.size();//小圆点
        final ImageView[] imageViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 15 px left margin spaces the dots; each dot is given a fixed 13 x 13 px size.
            vLayoutParams.setMargins(15, 0, 0, 0);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(13, 13));
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            ll_point.addView(imageViews[i], vLayoutParams);
        }


        // With exactly one banner the dots are hidden, and a touch listener that returns true
        // consumes every touch so the pager cannot be swiped.
        if (vPagerList.size() == 1){//就一张图的情况下，banner是静止的
            ll_point.setVisibility(View.GONE);
            viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }else {
            // With several banners the listener returns false, so the pager handles swipes
            // normally.
            ll_point.setVisibility(View.VISIBLE);
            viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

        }


        // The adapter receives the banner list and the flag 1; the dot math below maps any
        // position back to a banner with pos % size.
        HomeViewPagerAdapter hAdapter = new HomeViewPagerAdapter(context, vPagerList,1);
        viewPager_pic.setAdapter(hAdapter);
        hAdapter.notifyDataSetChanged();


        viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Un-highlights the dot for the previous position and highlights the new one, then
                // records the position for the carousel's next step.
                imageViews[currentIndex % size].setBackgroundResource(R.drawable.page_indicator_unfocused);
                imageViews[pos % size].setBackgroundResource(R.drawable.page_indicator_focused);
                currentIndex = pos;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Starts at the largest multiple of size not above 20. Example: size 3 gives 20 - 2 = 18,
        // and 18 % 3 = 0, so the highlighted first dot matches the page shown.
        currentIndex  = 20 - 20%size;
        viewPager_pic.setCurrentItem(currentIndex);

    }

    /**
     * describe:上次刷新时间提示文字
     */
    private String time_content = "";

    /**
     * Shows the previously stored refresh time, then stores the current time for the next pull.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2000 ms it resets to page 1 and reloads categories; unless the screen is
        // finishing, this also reloads the grid through loadData.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Skips the reload and the finish call if the activity is closing during the
                // delay.
                if (!isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        // The new time is saved right away, before the delayed reload runs.
        String time = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", time);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A last page shorter than pageSize means there is nothing more to fetch, so the layout is
        // told NO_MORE right away.
        if (lens < pageSize) {

            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);

        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Only the all-goods grid pages forward; in the category view the gesture
                        // just finishes with SUCCEED.
                        if (list_all.getVisibility() == View.VISIBLE) {
                            currentPage += 1;
                            LoadAll();
                        }
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);

        }
    }
    /**
     * describe:加载所有药品
     */
    public void LoadAll() {
        // Fetches one page of all goods for the seller, with type "2" and the page number taken
        // from currentPage.
        final List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("type", "2"));
        list.add(new Parameter("sid", drugFactoryId));
        list.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(list, "http://api.medshop.example:81/api/goods_all_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String response, Exception error) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            JSONArray data1 = data.getJSONArray("data");
                            // Same merge rule as loadRightData: page 1 resets the shared
                            // accumulator, and later pages add to it and re-parse everything into
                            // orderData.
                            if (currentPage > 1) {
                                orderData.clear();
                            } else {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<OrderAllBean>();

                            }
                            // lens records this page's size, which onLoadMore compares with
                            // pageSize.
                            lens = data1.length();
                            for (int i = 0; i < data1.length(); i++) {
                                jsonArrays.put(data1.get(i));
                            }
                            // Example: pages of 20 and 20 then 5 leave jsonArrays at 45 items. The
                            // grid shows all 45, and the end marker appears because 5 < 20.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), OrderAllBean.class);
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
                                orderData = JSON.parseArray(jsonArrays.toString(), OrderAllBean.class);
                            }
                            medAdapter.setData(orderData);
                            list_all.setAdapter(medAdapter);
                            medAdapter.notifyDataSetChanged();
                        }
                        // The spinner closes for any code that parsed, including codes other than
                        // 200 and 501, which leave the grid unchanged.
                        myProcessDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myProcessDialog.dismiss();
                    }

                } else {
                    // An empty response rolls back the page increment from onLoadMore, so the next
                    // load-more asks for the same page again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    myProcessDialog.dismiss();
                }
            }
        });
    }

    /**
     * View holder for a category row: its title, the selection marker line and the background
     * layout.
     */
    private static class GroupHolder {
        private TextView title;
        private View blue_line;
        private RelativeLayout relativeLayout;
    }

    /**
     * Adapter for the category list. It reads the outer oneSelectPosition to style the selected
     * row, so callers must call notifyDataSetChanged after changing it.
     */
    private class DrugLeftAdapter extends BaseAdapter {
        private Context context;
        private List<DrugClassify> list;


        /**
         * Replaces the list without refreshing; the caller has to notify the adapter.
         */
        public void setData(List<DrugClassify> data) {
            this.list = data;
        }

        public DrugLeftAdapter(Context context, List<DrugClassify> list) {
            super();
            this.context = context;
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates and tags a row only when no recycled view is offered; otherwise it reuses
            // the holder stored in the tag.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.blue_line = convertView.findViewById(R.id.blue_line);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // The selected row gets a white background, the subject-colour title and a visible
            // marker line. Other rows get the grey background and muted text with the line hidden.
            if (oneSelectPosition == position) {
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.title.setTextColor(getResources().getColor(R.color.subject_color));
                holder.blue_line.setVisibility(View.VISIBLE);
            } else {

                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_f2));
                holder.title.setTextColor(getResources().getColor(R.color.text_color_65));
                holder.blue_line.setVisibility(View.GONE);
            }
            // The title comes from the category's getCatname and is set on every call because
            // recycled rows keep old text.
            holder.title.setText(list.get(position).getCatname());

            return convertView;
        }

    }


}
