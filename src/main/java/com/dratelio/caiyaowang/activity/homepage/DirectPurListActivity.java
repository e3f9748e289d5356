/*
 * Shows one supplier's direct-purchase storefront: a category list on the left, and on the right
 * either a paged grid of all goods or a list of one category's goods, with a rotating banner above
 * and a follow toggle. onCreate reads the supplier id and buy type from the launching intent, then
 * sends separate HTTP requests for follow status, categories and banners; each callback fills its
 * own views and adapter. The fields currentPage, classifyId, lens and jsonArrays carry paging
 * state between the pull-to-refresh callbacks and the two goods loaders. jsonArrays gathers every
 * item received since the last page-1 request, and both loaders share it.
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
import com.dratelio.caiyaowang.adapter.DirectPurRightAdapter;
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
 * Acts as its own pull-to-refresh listener: onRefresh reloads everything from the categories down,
 * and onLoadMore asks for the next page of the all-goods grid.
 */
public class DirectPurListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private RelativeLayout rlBack, rl_search, rl_binder, rl_collect;
    private ViewPager viewPager_pic;
    private LinearLayout ll_point;
    private ListView listview_left;
    private NoScrollListView listview_right;
    private GridView list_all;
    private List<DrugClassify> leftData;
    private List<SecondDrug> rightData;
    private List<OrderAllBean> orderData;
    private PullToRefreshLayout refresh_view;
    private PullableScrollView scrollView;
    private SharedPreferences sp;
    private MyProcessDialog dialog;
    private Handler mHandler;
    private DrugLeftAdapter drugLeftAdapter;
    private DirectPurRightAdapter directPurRightAdapter;
    private AllMedcineAdapter medAdapter;//全部商品
    private DirectPurListActivity context;
    private GroupHolder holder;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so an
     * older screen finishing does not wipe a newer one's reference.
     */
    public static DirectPurListActivity instance;
    /**
     * Static, so each newly created screen overwrites it from its intent; it is -1 when the extra
     * is absent and is passed on when a grid item opens its details screen.
     */
    public static int buyType = -1;
    private List<Banner> vPagerList;// viewPager数据
    /**
     * currentIndex is the ViewPager's absolute page, not a banner index (dots are picked by
     * modulo); oneSelectPosition is the highlighted left row, -1 until categories load.
     */
    private int currentIndex, oneSelectPosition = -1;// 选中的位置
    private boolean isRunning = false;// 自动切换是否开启
    private String searchText;
    private String time_content = "";
    /**
     * pageSize is the full-page length: a response shorter than it means there is no next page.
     * lens holds the length of the last page either loader received, and drugFactoryId stays -1
     * when the intent has no "id".
     */
    private int pageSize = 20, currentPage = 1, drugFactoryId = -1, classifyId, lens;
    /**
     * Rebuilt on a page-1 response and appended to on later pages; the whole buffer is parsed
     * again each time, so the adapters always get every page so far.
     */
    private JSONArray jsonArrays = new JSONArray();
    private boolean isCollect = false;
    private BaseApplication application;
    private TextView tv_collect, tv_over;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if(viewPager_pic != null)
                    viewPager_pic.setCurrentItem(currentIndex + 1, true);
                    if (isRunning) {
                        handler.sendEmptyMessageDelayed(0, 4000);
                    }
                    break;
            }

        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_pur_list);
        context = this;
        instance = this;
        // initView must run before the requests, because their callbacks use the dialog, the
        // adapters and the views it creates; getLastIntent must also run before them, because
        // every URL and parameter list embeds drugFactoryId.
        initView();
        getLastIntent();
        bindClick();
        // Type 2 only asks whether this supplier is already followed, so the label is correct
        // before the user taps it.
        collect(2);//判断是否已经收藏
        loadData();
        loadViewPagerData();//轮播广告
    }

    private void getLastIntent() {
        drugFactoryId = getIntent().getIntExtra("id", -1);
        buyType = getIntent().getIntExtra("buyType", -1);
    }

    /**
     * initView components
     */
    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);// 搜索
        rl_binder = (RelativeLayout) findViewById(R.id.rl_binder);//绑定
        viewPager_pic = (ViewPager) findViewById(R.id.viewPager_pic);// viewPager
        ll_point = (LinearLayout) findViewById(R.id.ll_point);// pointLinear

        listview_left = (ListView) findViewById(R.id.listview_left);//左侧left
        listview_right = (NoScrollListView) findViewById(R.id.listview_right);//展示de右侧rightData
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);//关注
        tv_collect = (TextView) findViewById(R.id.tv_collect);//收藏文字
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);//下拉刷新，上弹加载
        // The loaders show this footer when a page comes back full and hide it when a page comes
        // back short.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        // The end-of-list text stays visible until a full page arrives and switches it off.
        tv_over.setVisibility(View.VISIBLE);
        scrollView = (PullableScrollView) findViewById(R.id.scroll_view);
        scrollView.noPullDown = false;

        mHandler = new Handler();
        // Holds the time of the last pull-to-refresh under the key "lastTime", which onRefresh
        // writes and shows.
        sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
        dialog = new MyProcessDialog(context);
        // The dialog is shown before any request is sent; the goods loaders dismiss it, and
        // loadData dismisses it itself only on its failure paths, since on success it hands off to
        // LoadAll.
        dialog.show();

        drugLeftAdapter = new DrugLeftAdapter(context);
        directPurRightAdapter = new DirectPurRightAdapter(context);
        application = (BaseApplication) BaseApplication.getInstance();
        medAdapter = new AllMedcineAdapter(context,application);
        list_all = (GridView) findViewById(R.id.list_all);

    }


    private void bindClick() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets type "2" and the supplier id as a string under "sid".
                startActivity(new Intent(context, SearchActivity.class).putExtra("type", "2").putExtra("sid", "" + drugFactoryId));
            }
        });

        rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap sends the opposite action: type 3 (unfollow) when followed, otherwise
                // type 1 (follow); isCollect changes only when the server answers.
                if (isCollect) {
                    collect(3);
                } else {
                    collect(1);
                }
            }
        });
        listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 switches to the all-goods grid loaded by LoadAll; any other row switches
                // to the category list loaded by loadRightData. Both reset currentPage to 1, so
                // the loader drops the items it had gathered.
                switch (position){
                    case 0:
                        currentPage = 1;
                        LoadAll();
                        dialog.show();
                        oneSelectPosition = position;
                        // Redraws the rows so getView moves the highlight to the new
                        // oneSelectPosition.
                        drugLeftAdapter.notifyDataSetChanged();
                        classifyId = ((DrugClassify) parent.getItemAtPosition(position)).getId();
                        list_all.setVisibility(View.VISIBLE);
                        listview_right.setVisibility(View.GONE);
                        break;
                    default:
                        currentPage = 1;
                        dialog.show();
                        oneSelectPosition = position;
                        drugLeftAdapter.notifyDataSetChanged();
                        classifyId = ((DrugClassify) parent.getItemAtPosition(position)).getId();
                        list_all.setVisibility(View.GONE);
                        listview_right.setVisibility(View.VISIBLE);
                        // Called after classifyId is updated, because loadRightData builds its URL
                        // from it.
                        loadRightData();
                        break;
                }
            }
        });
        list_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context,DrugDetailsActivity.class);
                // The position indexes orderData, the gathered list bound to the grid, so it stays
                // in step across loaded pages.
                intent.putExtra("id",orderData.get(position).getGoods_id());
                intent.putExtra("buyType",buyType);
                startActivity(intent);
            }
        });
    }


    /**
     * Fetches the supplier's categories. On a non-empty success it selects row 0, binds the left
     * adapter, then loads the all-goods grid. An empty list, a non-200 code, bad JSON or an empty
     * response only dismisses the dialog.
     */
    private void loadData() {
        leftData = new ArrayList<>();
        String url = "http://api.drugstore.example:81/api/zhilist/" + drugFactoryId;
        List<Parameter> list = new ArrayList<Parameter>();
        HttpManager.getInstance().get(list, url, 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception ex) {
                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject object = new JSONObject(resultString);
                                int code = object.getInt("code");
                                object.getString("msg");
                                if (code == 200) {
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    if (jsonArray.length() > 0) {
                                        leftData = JSON.parseArray(jsonArray.toString(), DrugClassify.class);//直接把返回的数组字符串转为类集合
                                        // The first category is the default selection, matching
                                        // oneSelectPosition 0 set next.
                                        classifyId = leftData.get(0).getId();
                                        oneSelectPosition = 0;
                                        drugLeftAdapter.setData(leftData);
                                        listview_left.setAdapter(drugLeftAdapter);
                                        drugLeftAdapter.notifyDataSetChanged();
                                        //默认加载
                                        LoadAll();
                                        list_all.setVisibility(View.VISIBLE);
                                        listview_right.setVisibility(View.GONE);
                                    } else {
                                        dialog.dismiss();
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Loads the goods of the selected category, with supplier id and classifyId in the URL path.
     * Its only caller sets currentPage to 1 first, so each response replaces the list rather than
     * adding to it.
     */
    private void loadRightData() {
        String url = "http://api.drugstore.example:81/api/goods_lists/" + drugFactoryId + "/comment/" + classifyId + "/type/1";
        List<Parameter> list = new ArrayList<Parameter>();
        HttpManager.getInstance().get(list, url, 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception ex) {
                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject object = new JSONObject(resultString);
                                int code = object.getInt("code");
                                object.getString("msg");
                                if (code == 200) {
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    // A page-1 response starts a fresh buffer; a later page keeps
                                    // the buffer and only clears the parsed list, which is rebuilt
                                    // from the buffer below.
                                    if (currentPage <= 1) {
                                        jsonArrays = new JSONArray();
                                        rightData = new ArrayList<>();
                                    } else {
                                        rightData.clear();
                                    }
                                    // Kept for onLoadMore, which decides from it whether another
                                    // page exists.
                                    lens = jsonArray.length();
                                    for (int i = 0; i < jsonArray.length(); i++) {// 每次20
                                        jsonArrays.put(jsonArray.get(i));
                                    }
                                    // Parses the whole buffer, not just this page: a first page of
                                    // 20 and a second of 7 give 27 items. Since 7 < 20, the footer
                                    // then hides and the end text shows.
                                    if (jsonArrays.length() > 0) {
                                        rightData = JSON.parseArray(jsonArrays.toString(), SecondDrug.class);//直接把返回的数组字符串转为类集合
                                    }
                                    if (lens < pageSize) {// 没有下一页了
                                        refresh_view.loadmoreView.setVisibility(View.GONE);
                                        tv_over.setVisibility(View.VISIBLE);
                                    } else {
                                        refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                        tv_over.setVisibility(View.GONE);
                                    }

                                    directPurRightAdapter.setData(rightData,drugFactoryId);
                                    // The adapter is attached again on every response, so the list
                                    // shows the new data even on the first load.
                                    listview_right.setAdapter(directPurRightAdapter);
                                    directPurRightAdapter.notifyDataSetChanged();
                                } else if (code == 501) {
                                    rightData = new ArrayList<>();
                                    jsonArrays = new JSONArray();
                                    refresh_view.loadmoreView.setVisibility(View.GONE);
                                    tv_over.setVisibility(View.VISIBLE);
                                    if (jsonArrays.length() > 0) {
                                        rightData = JSON.parseArray(jsonArrays.toString(), SecondDrug.class);//直接把返回的数组字符串转为类集合
                                    }
                                    directPurRightAdapter.setData(rightData,drugFactoryId);
                                    listview_right.setAdapter(directPurRightAdapter);
                                    directPurRightAdapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs for every response, including an empty one or one that fails to
                        // parse, so the dialog never stays up after this request.
                        dialog.dismiss();

                    }
                });
    }

    /**
     * Category rows for the left list. getCount and getItem read the list given to setData, so the
     * adapter is attached only after loadData has set it. The row at oneSelectPosition is drawn
     * highlighted.
     */
    private class DrugLeftAdapter extends BaseAdapter {

        private List<DrugClassify> list;
        private Context context;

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
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // holder is an activity field reused by each getView call; the per-row copy
                // travels in the view's tag and is restored for recycled views.
                holder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false);

                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.blue_line = convertView.findViewById(R.id.blue_line);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // The selected row gets a white background, the subject text colour and a visible blue
            // line; every other row gets the grey background with the line hidden, so recycled
            // views never keep a stale highlight.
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

            return convertView;
        }
    }

    private static class GroupHolder {
        TextView title;
        View blue_line;
        RelativeLayout relativeLayout;
    }


    /**
     * 关注（1）、查询关注状态（2）、取消关注（3）
     */
    private void collect(final int type) {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("sid", drugFactoryId));
        list.add(new Parameter("type", type));

        HttpManager.getInstance().post(list, "http://api.drugstore.example:81/api/fav/business_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultString, Exception ex) {
                if (!StringUtil.isEmpty(resultString)) {
                    try {
                        JSONObject obj = new JSONObject(resultString);
                        int code = obj.getInt("code");
                        String msg = obj.getString("msg");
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests banner type 2 and reads the images from data.images. Rotation starts only when
     * there is more than one image.
     */
    private void loadViewPagerData() {
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("type", 2));
        HttpManager.getInstance().get(list, "http://api.drugstore.example:81/api/get_banner", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultString, Exception ex) {
                        if (!StringUtil.isEmpty(resultString)) {
                            try {
                                JSONObject object = new JSONObject(resultString);
                                int code = object.getInt("code");
                                object.getString("msg");
                                if (code == 200) {
                                    JSONArray jsonArray = object.getJSONObject("data").getJSONArray("images");
                                    vPagerList = new ArrayList<>();
                                    vPagerList = JSON.parseArray(jsonArray.toString(), Banner.class);
                                    // The isDestroyed check stops a late response from restarting
                                    // the rotation after onDestroy has cleared the handler.
                                    if (vPagerList.size() > 1 && !isDestroyed()) { //大于一张图片的时候，切换
                                        isRunning = true;
                                        handler.sendEmptyMessageDelayed(0, 4000);
                                    }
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
     * Builds one indicator dot per banner, with the first one focused, binds the banner adapter
     * and keeps the focused dot in step with the page. An empty list leaves the pager untouched.
     */
    private void displayViewPager(List data) {

        if (data.size() == 0) {
            return;
        }
        // 移除之前的小圆点
        ll_point.removeAllViews();
        // 显示viewPager指示的小圆点
        final int size = data.size();
        final ImageView[] imageViews = new ImageView[size];
        for (int i = 0; i < imageViews.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 0, 0, 0);
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(13, 13);
            imageView.setLayoutParams(params1);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);

            }
            ll_point.addView(imageViews[i], params);
        }

        // With one banner the dots are hidden and every touch is consumed, so the pager cannot be
        // swiped; with more, touches pass through.
        if (data.size() == 1) { // 只有一张图片的时候，即不能手动滑动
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
        HomeViewPagerAdapter vPagerAdapter = new HomeViewPagerAdapter(context, data, 1);
        viewPager_pic.setAdapter(vPagerAdapter);
        vPagerAdapter.notifyDataSetChanged();

        viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Pages map to dots by modulo: with 3 banners, leaving page 19 unfocuses dot 1 and
                // entering page 20 focuses dot 2.
                imageViews[currentIndex % size].setBackgroundResource(R.drawable.page_indicator_unfocused);
                imageViews[index % size].setBackgroundResource(R.drawable.page_indicator_focused);
                currentIndex = index;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Starts at the largest multiple of size not above 20, so the first page maps to dot 0,
        // the one already focused. With 3 banners: 20 - 20 % 3 = 18, and 18 % 3 = 0.
        currentIndex = 20 - 20 % size;
        viewPager_pic.setCurrentItem(currentIndex);

    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the previously stored time; the current time is saved below for the
        // next refresh.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        (new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (!isFinishing()) {
                    currentPage = 1;
                    loadData();
                    // The refresh is marked finished as soon as the request is sent, not when its
                    // response arrives.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }).sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        editor.commit();
    }


    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

        // lens comes from whichever loader answered last; a short page (fewer than 20) ends
        // loading with NO_MORE and sends no request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Only the all-goods grid pages; while the category list is showing, the
                        // footer is finished without loading anything.
                        if (list_all.getVisibility() == View.VISIBLE) {
                            currentPage++;
                            LoadAll();
                        }
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }

    }

    /**
     * 全部商品
     */
    public void LoadAll() {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("type", "1"));
        list.add(new Parameter("sid", drugFactoryId));
        list.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(list,"http://api.drugstore.example:81/api/goods_all_list",0,new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultString, Exception ex) {
                if(!StringUtil.isEmpty(resultString)){
                    try {
                        JSONObject obj = new JSONObject(resultString);
                        int code = obj.getInt("code");
                        obj.getString("msg");
                        if(code == 200){
                            JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("data");
                            // A page-1 response starts a fresh buffer; a later page appends to it
                            // and the whole buffer is parsed again.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            } else {
                                orderData.clear();
                            }
                            // Tells onLoadMore whether to ask for another page: with 20 it may,
                            // with fewer it stops.
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {// 每次20
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), OrderAllBean.class);//直接把返回的数组字符串转为类集合
                            }
                            if (lens < pageSize) {// 没有下一页了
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
                            // Code 501 empties the grid and shows the end text.
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), OrderAllBean.class);//直接把返回的数组字符串转为类集合
                            }
                            medAdapter.setData(orderData);
                            list_all.setAdapter(medAdapter);
                            medAdapter.notifyDataSetChanged();


                        }
                        // The dialog is dismissed on every JSON response, whatever its code.
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                } else {
                    // An empty response undoes the page step from onLoadMore: if page 3 fails,
                    // currentPage drops back to 2, and the next load-more asks for 3 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the banner loop and drops any queued rotation message, so the handler does not
        // touch the pager after the screen is gone.
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
