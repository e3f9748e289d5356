/*
 * Shows a drug category screen with a banner carousel above two panes: a left list of top-level
 * categories, and on the right either a grid of subcategories or a paged grid of all goods.
 * onCreateView builds the views, then requests the banners and the top-level categories; when
 * categories arrive, the first page of all goods is requested. The left list's selection, kept in
 * oneSelectPosition, decides which right-hand grid is visible, and row 0 stands for the all-goods
 * grid. Paging state is shared through currentPage, lens and jsonArrays, which LoadAll reads and
 * writes and the pull-to-refresh callbacks reset or advance. A Handler message loop moves the
 * carousel forward every four seconds until onDestroy stops it.
 */
package com.dratelio.caiyaowang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.classify.ClassifyListActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.SearchActivity;
import com.dratelio.caiyaowang.adapter.AllMedcineAdapter;
import com.dratelio.caiyaowang.adapter.ClassifyRightAdapter;
import com.dratelio.caiyaowang.adapter.HomeViewPagerAdapter;
import com.dratelio.caiyaowang.adapter.OrderFinishAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.fragment.my.OrderFinishFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Banner;
import com.dratelio.caiyaowang.model.ClassifySecondList;
import com.dratelio.caiyaowang.model.DrugClassify;
import com.dratelio.caiyaowang.model.OrderAllBean;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别：分类页面
 */
public class ClassifyFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    /**
     * Set in onAttach, which runs before onCreateView; initView hands it to the adapters, the
     * dialog and the preferences lookup, so it must already be set there.
     */
    private Activity context;
    private RelativeLayout rl_search, rl_binder;
    private ViewPager viewPager_pic;
    private LinearLayout ll_point;
    private ListView listview_left;
    private GridView listview_right;
    private DrugLeftAdapter drugLeftAdapter;
    /**
     * Top-level categories shown in the left list, replaced by each successful category response.
     */
    private List<DrugClassify> leftData;
    /**
     * Subcategories of the selected category; the right grid's click handler indexes it by
     * position, so it must be the same list last given to classifyRightAdapter.
     */
    private List<ClassifySecondList> rightData;
    private ClassifyRightAdapter classifyRightAdapter;
    private MyProcessDialog dialog;
    private SharedPreferences sp;
    /**
     * Label shown by the pull-to-refresh header, built in onRefresh from the stored last refresh
     * time.
     */
    private String time_content = "";
    /**
     * One-based page number that LoadAll sends; it is reset to 1 on refresh and when the all-goods
     * row is tapped, raised by load more, and lowered again after a failed response so the next
     * try repeats the same page.
     */
    private int currentPage = 1;
    /**
     * Item count of the most recent LoadAll page. A value below pageSize marks the last page: with
     * pageSize 50, a page of 50 keeps load more open, a page of 12 ends it.
     */
    private int lens;
    private Handler mHandler;
    private BaseApplication application;
    private AllMedcineAdapter medAdapter;
    private List<Banner> vPagerList;
    /**
     * True while the carousel loop should keep rescheduling itself; onDestroy clears it.
     */
    private boolean isRunning = false;
    private TextView tv_over;
    private IntentFilter intentFilter;
    private int pageSize = 50;
    private OrderFinishFragment.OrderFinishFragmentReceiver receiver;
    /**
     * Raw goods objects gathered from every page loaded since the last page-1 response; the whole
     * array is parsed again into orderAllData after each page.
     */
    private JSONArray jsonArrays = new JSONArray();
    private GridView list_all;
    /**
     * Pager position, not dot index; the focused dot is currentIndex modulo the banner count.
     */
    private int currentIndex;
    private String loginType;
    private PullToRefreshLayout refresh_view;
    /**
     * Row highlighted in the left list; -1 leaves every row unhighlighted until categories load.
     */
    private int oneSelectPosition = -1;
    /**
     * Id of the selected top-level category, sent as pid by loadRightData.
     */
    private int classifyId;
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
     * Parsed goods behind the all-goods grid; its click handler reads the goods id at the tapped
     * position.
     */
    private List<OrderAllBean> orderAllData;
    private List<OrderProcessed> orderData;
    private OrderFinishAdapter orderFinishAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run first because bindClick and the loaders use the views and adapters it
        // creates; loginType is read afterwards because application is assigned inside initView.
        view = inflater.inflate(R.layout.fragment_classify, container, false);
        initView();
        bindClick();
        loadViewPagerData();
        loadData();
        loginType = application.getLoginType();
        return view;
    }

    private void initView() {
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        rl_binder = (RelativeLayout) view.findViewById(R.id.rl_binder);
        viewPager_pic = (ViewPager) view.findViewById(R.id.viewPager_pic);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        listview_left = (ListView) view.findViewById(R.id.listview_left);
        listview_right = (GridView) view.findViewById(R.id.listview_right);
        drugLeftAdapter = new DrugLeftAdapter(context);
        classifyRightAdapter = new ClassifyRightAdapter(context);
        dialog = new MyProcessDialog(context);
        // The dialog is shown before any request. It is closed when the category response arrives,
        // by loadRightData, or by LoadAll.
        dialog.show();
        // Used by onLoadMore to delay the next-page request.
        mHandler = new Handler();
        application = (BaseApplication) BaseApplication.getInstance();
        list_all = (GridView) view.findViewById(R.id.list_all);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Preferences file that keeps the last refresh time under the key "lastTime".
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        // Created after application is assigned a few lines above, since this adapter is given
        // that reference.
        medAdapter = new AllMedcineAdapter(context, application);
    }

    private void bindClick() {
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 shows all goods: paging restarts at page 1 and the all-goods grid replaces
                // the subcategory grid. Storing the position and notifying redraws the highlight,
                // because getView compares each row with oneSelectPosition.
                if (position == 0) {
                    currentPage = 1;
                    LoadAll("4");
                    list_all.setVisibility(View.VISIBLE);
                    listview_right.setVisibility(View.GONE);
                    oneSelectPosition = position;
                    drugLeftAdapter.notifyDataSetChanged();
                } else {
                    //左侧列表单击
                    list_all.setVisibility(View.GONE);
                    listview_right.setVisibility(View.VISIBLE);
                    oneSelectPosition = position;
                    drugLeftAdapter.notifyDataSetChanged();
                    // The id comes from the tapped row's DrugClassify and is sent by loadRightData
                    // as pid; the subcategory grid replaces the all-goods grid.
                    classifyId = ((DrugClassify) parent.getItemAtPosition(position)).getId();
                    loadRightData();
                }
            }
        });
        listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //右侧列表单击
                int typeId = rightData.get(position).getId();
                String typeName = rightData.get(position).getCatname();
                Intent intent = new Intent(context, ClassifyListActivity.class);
                // buyType 9 is passed to the list screen together with the subcategory id and
                // name.
                intent.putExtra("buyType", 9);
                intent.putExtra("id", typeId);
                intent.putExtra("typeName", typeName);
                context.startActivity(intent);
            }
        });
        list_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //全部商品列表单击
                Intent intent = new Intent(context, DrugDetailsActivity.class);
                // Goods id is taken from orderAllData at the tapped position, so the grid's
                // adapter must hold that same list.
                intent.putExtra("id", orderAllData.get(position).getGoods_id());
                intent.putExtra("buyType", 9);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for initView and the adapters, which need an Activity before the view is inflated.
        this.context = activity;
    }

    private void loadViewPagerData() {
        List<Parameter> list = new ArrayList<>();
        // A type value of 5 is sent with the banner request.
        list.add(new Parameter("type", 5));

        HttpManager.getInstance().get(list, "http://api.shop.example:81/api/get_banner", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int what, String result, Exception e) {
                        // An empty result, a code other than 200 or unparseable JSON leaves the
                        // carousel empty; JSON errors are only printed.
                        if (!StringUtil.isEmpty(result)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    JSONObject jsonObject1 = jsonObject
                                            .getJSONObject("data");
                                    JSONArray jsonArray = jsonObject1
                                            .getJSONArray("images");
                                    vPagerList = new ArrayList<>();
                                    vPagerList = JSON.parseArray(
                                            jsonArray.toString(),
                                            Banner.class);
                                    // Auto-scroll starts only with two or more banners and while
                                    // the fragment is attached; it is scheduled before
                                    // displayViewPager, so the first move comes 4 s after the
                                    // response.
                                    if (vPagerList.size() > 1 && isAdded()) {
                                        isRunning = true;
                                        handler.sendEmptyMessageDelayed(0, 4000);
                                    }
                                    displayViewPager(vPagerList);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void displayViewPager(List<Banner> vPagerList) {
        // With no banners nothing is built: no dots, no adapter, no page listener.
        if (vPagerList.size() == 0) {
            return;
        }
        // Clearing first keeps dots from piling up if this runs again.
        ll_point.removeAllViews();
        final int size = vPagerList.size();
        final ImageView[] imageViews = new ImageView[size];
        // One dot per banner, with the first focused to match the start position chosen at the end
        // of this method.
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, 0, 0, 0);
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(13, 13);
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            ll_point.addView(imageViews[i], layoutParams);
        }
        // With a single banner the dots are hidden and the touch listener returns true, consuming
        // every touch so the pager cannot be swiped.
        if (vPagerList.size() == 1) {
            ll_point.setVisibility(View.GONE);
            viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //返回值： 默认为false   false表示继续向下传递事件，true表示自己处理事件此次事件结束。    及ontouch事件无返回值无法定性，无法是true事件最终以自己处理还是false事件最终以clickevent（如果有的话）通过为最终处理
                    return true;
                }
            });
        } else {
            // With several banners the listener returns false, so the pager handles swipes as
            // usual.
            ll_point.setVisibility(View.VISIBLE);
            viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //返回值： 默认为false   false表示继续向下传递事件，true表示自己处理事件此次事件结束。    及ontouch事件无返回值无法定性，无法是true事件最终以自己处理还是false事件最终以clickevent（如果有的话）通过为最终处理
                    return false;
                }
            });
        }
        HomeViewPagerAdapter homeViewPagerAdapter = new HomeViewPagerAdapter(context, vPagerList, 1);
        viewPager_pic.setAdapter(homeViewPagerAdapter);
        homeViewPagerAdapter.notifyDataSetChanged();
        final int ss = size;
        viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Dots are indexed by pager position modulo the banner count. With 3 banners,
                // moving from 18 to 19 unfocuses dot 0 and focuses dot 1, and currentIndex becomes
                // 19 for the handler's next +1.
                imageViews[currentIndex
                        % ss].setBackgroundResource(R.drawable.page_indicator_unfocused);
                imageViews[arg0 % ss].setBackgroundResource(R.drawable.page_indicator_focused);
                currentIndex = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Starts at the largest multiple of the banner count not above 20, so currentIndex % ss is
        // 0 and dot 0, focused above, is correct. With 3 banners: 20 - 2 = 18; with 5 banners: 20.
        currentIndex = 20 - (20 % ss);
        viewPager_pic.setCurrentItem(currentIndex);
    }

    private void loadData() {
        // Reset before the request; the list view keeps its old adapter until a non-empty response
        // arrives.
        leftData = new ArrayList<>();
        List<Parameter> parameters = new ArrayList<>();
        // Sent with no parameters, this request returns the top-level categories.
        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/type", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int what, String result, Exception e) {
                        // Set only for a code-200 response; anything else lets the page rollback
                        // below run.
                        boolean loaded = false;
                        // LoadAll shows the dialog again when it takes over.
                        dialog.dismiss();
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    loaded = true;
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // With at least one category, the first row is selected and
                                    // highlighted, classifyId takes its id, and LoadAll is called
                                    // with the current currentPage, so a load more that raised it
                                    // fetches that next page here.
                                    if (jsonArray.length() > 0) {
                                        leftData = JSON.parseArray(jsonArray.toString(), DrugClassify.class);
                                        classifyId = leftData.get(0).getId();
                                        oneSelectPosition = 0;
                                        drugLeftAdapter.setData(leftData);
                                        listview_left.setAdapter(drugLeftAdapter);
                                        drugLeftAdapter.notifyDataSetChanged();
                                        LoadAll("4");
                                        list_all.setVisibility(View.VISIBLE);
                                        listview_right.setVisibility(View.GONE);
                                    } else {
                                        // An empty category list leaves the left list and both
                                        // grids as they were.
                                        dialog.dismiss();
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // After an empty, unparseable or non-200 response, a raised page is
                        // stepped back, for example 3 to 2, so the next load more asks for page 3
                        // again.
                        if (!loaded && currentPage > 1) {
                            currentPage--;
                        }
                    }
                });
    }

    private void loadRightData() {
        List<Parameter> parameters = new ArrayList<>();
        // type 1 together with pid asks for the children of the selected category.
        parameters.add(new Parameter("type", 1));
        parameters.add(new Parameter("pid", classifyId));
        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/type", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int what, String result, Exception e) {
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    rightData = JSON.parseArray(jsonArray.toString(), ClassifySecondList.class);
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
                        // Closed on every path, including an empty response.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag and removing pending message 0 ends the carousel loop.
        isRunning = false;
        handler.removeMessages(0);
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The label shows the time saved by the previous refresh; the current time is saved at
            // the end of this method, so the next pull shows this one.
            time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
            pullToRefreshLayout.setRefreshTime(time_content);
        // After 2 s, if the activity is still open, page 1 is reloaded through loadData, and the
        // refresh is reported as succeeded once the reload is started, not when its response
        // arrives.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (context.isFinishing()) {

                } else {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
            //保存时间
            String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
            // commit writes the new time synchronously before this method returns.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("lastTime", currentTimeTwo);
            editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // lens comes from the last LoadAll response; a page shorter than pageSize means there is
        // nothing further, so load more ends at once without a request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            //这里进行请求刷新的任务
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context.isFinishing()) {
                    } else {
                        // The next page goes through loadData, which on success calls LoadAll with
                        // this raised page and appends it; if loadData fails it steps currentPage
                        // back.
                        currentPage += 1;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Caches the views of one left-list row so getView avoids repeated lookups.
     */
    private static class GroupHolder {
        TextView title;
        View blue_line;
        RelativeLayout relativeLayout;
    }

    /**
     * Shared by every getView call and reassigned each time, so it is valid only inside a single
     * call.
     */
    private GroupHolder holder;

    /**
     * setData must be called before the adapter is attached, because getCount and getItem read the
     * list directly; the row at oneSelectPosition is drawn highlighted.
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
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; otherwise its holder comes
            // from the view's tag.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.blue_line = convertView.findViewById(R.id.blue_line);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Rows are recycled, so both branches set background, text color and line visibility;
            // a reused row cannot keep an old highlight.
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

    // 查询全部商品列表
    public void LoadAll(String status) {
        // Shown on every call and closed at the end of the response callback.
        dialog.show();
        final List<Parameter> list = new ArrayList<>();
        // status is sent as type, and the callers shown always pass "4"; sid is fixed at 0 and
        // page is the current currentPage.
        list.add(new Parameter("type", status));
        list.add(new Parameter("sid", 0));
        list.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(list, "http://api.shop.example:81/api/goods_all_list", 0,
                new OnHttpResponseListener() {
                    @SuppressWarnings("deprecation")
                    public void onHttpResponse(int what, String result,
                                               Exception e) {
                        boolean loaded = false;
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    loaded = true;
                                    JSONObject jsonObject1 = jsonObject
                                            .getJSONObject("data");
                                    JSONArray jsonArray = jsonObject1
                                            .getJSONArray("data");
                                    // Page 1 or lower starts a new collection; later pages append
                                    // to jsonArrays.
                                    if (currentPage <= 1) {
                                        jsonArrays = new JSONArray();
                                        orderData = new ArrayList<>();
                                    } else {
                                        orderData.clear();
                                    }
                                    // lens counts this page only. Page 1 with 50 items keeps load
                                    // more visible; page 2 with 12 leaves 62 in jsonArrays, and
                                    // lens 12 shows the end footer.
                                    lens = jsonArray.length();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonArrays.put(jsonArray.get(i));
                                    }
                                    // Parsing the whole collected array makes orderAllData hold
                                    // every page loaded so far, and the adapter is set on the grid
                                    // again.
                                    if (jsonArrays.length() > 0) {
                                        orderAllData = JSON.parseArray(
                                                jsonArrays.toString(),
                                                OrderAllBean.class);
                                    } else {
                                        orderAllData = new ArrayList<>();
                                    }
                                    // Footer follows the same rule as onLoadMore: a short page
                                    // hides load more and shows tv_over.
                                    if (lens < pageSize) {
                                        refresh_view.loadmoreView
                                                .setVisibility(View.GONE);
                                        tv_over.setVisibility(View.VISIBLE);
                                    } else {
                                        refresh_view.loadmoreView
                                                .setVisibility(View.VISIBLE);
                                        tv_over.setVisibility(View.GONE);
                                    }
                                    medAdapter.setData(orderAllData);
                                    list_all.setAdapter(medAdapter);
                                    medAdapter.notifyDataSetChanged();
                                } else if (code == 501) {
                                    // Code 501 is handled as no goods: collected pages are
                                    // dropped, the end footer is shown and the grid is emptied.
                                    orderData = new ArrayList<>();
                                    jsonArrays = new JSONArray();
                                    orderAllData = new ArrayList<>();
                                    refresh_view.loadmoreView
                                            .setVisibility(View.GONE);
                                    tv_over.setVisibility(View.VISIBLE);
                                    if (jsonArrays.length() > 0) {
                                        orderAllData = JSON.parseArray(
                                                jsonArrays.toString(),
                                                OrderAllBean.class);
                                    }
                                    medAdapter.setData(orderAllData);
                                    list_all.setAdapter(medAdapter);
                                    medAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Same rollback rule as loadData: a failed page after the first is stepped
                        // back so it can be requested again.
                        if (!loaded && currentPage > 1) {
                            currentPage--;
                        }
                        // The dialog is closed whether or not the response was empty or parsed.
                        dialog.dismiss();
                    }
                });
    }
}
