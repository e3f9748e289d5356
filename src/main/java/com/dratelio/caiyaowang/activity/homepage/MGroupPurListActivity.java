/*
 * Shows a two-pane group-purchase list under an auto-rotating banner: a left category list with
 * one highlighted row, and a right list that is reloaded whenever a category is picked. onCreate
 * looks up views, wires clicks, fills the left list (which in turn fills the right) and then
 * builds the banner. The banner loop runs on the handler field, which reposts a message every 4000
 * ms while isRunning is true. The pager's page listener keeps currentIndex and the row of dots in
 * step with each page change. Pull-to-refresh and load-more both rebuild data after a delay, and
 * skip that work if the activity is finishing by then.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.DirectPurRightAdapter;
import com.dratelio.caiyaowang.adapter.HomeViewPagerAdapter;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.model.Banner;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;
import com.dratelio.caiyaowang.widget.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

public class MGroupPurListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
    private MGroupPurListActivity context;
    private RelativeLayout rlBack;
    private RelativeLayout rl_search;
    private RelativeLayout rl_binder;
    private ViewPager viewPager_pic;
    private LinearLayout ll_point;
    /**
     * Shared by DrugLeftAdapter.getView, which reassigns it on every call to the holder of the row
     * being bound, so its value only means something during that call.
     */
    private GroupHolder holder;
    private ListView listview_left;
    private NoScrollListView listview_right;
    private PullableScrollView scrollView;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private MyProcessDialog myProcessDialog;
    /**
     * Index of the highlighted left row; -1 means none, and loadData sets it to 0 before the
     * adapter first draws.
     */
    private int oneSelectPosition = -1;
    private List<String> leftData;
    private List<String> rightData;
    private DrugLeftAdapter drugLeftAdapter;
    private DirectPurRightAdapter directPurRightAdapter;
    private List<Banner> vPagerList;
    /**
     * Gates the banner loop: the handler queues its next tick only while this is true, so clearing
     * it stops auto-advance after the current message.
     */
    private boolean isRunning = false;
    private SharedPreferences sp;//存储时间
    private String time_content = "";
    private Handler mHandler;
    private int pageSize = 20;//一次请求多少个数据
    private int currentPage = 1;//默认请求第一页
    /**
     * Item count of the latest right-pane load, compared with pageSize: fewer than pageSize means
     * the last page was reached, which hides the load-more footer, shows tv_over and makes
     * onLoadMore answer NO_MORE.
     */
    private int lens;
    private String searchText;
    /**
     * Pager position last reported by onPageSelected; the handler advances from it, and the page
     * listener reduces it modulo the banner count to find the dot to unfocus.
     */
    private int currentIndex;
    /**
     * Each what==0 message moves the pager one page forward with animation, then queues the next
     * message 4000 ms later if isRunning is still set; loadViewPagerData sends the first message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                /*
                 * 收到消息时显示下一项
                 */
                if (viewPager_pic != null) {
                    viewPager_pic.setCurrentItem(currentIndex + 1, true);
                }
                if (isRunning){
                    handler.sendEmptyMessageDelayed(0, 4000);
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgroup_pur_list);
        context = this;
        initView();
        bindClick();
        loadData();
        loadViewPagerData();
    }

    @Override
    protected void onDestroy() {
        // Stop the loop and drop every queued message before teardown, so no banner tick reaches
        // the pager of a destroyed activity.
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_binder = (RelativeLayout) findViewById(R.id.rl_binder);
        viewPager_pic = (ViewPager) findViewById(R.id.viewPager_pic);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        listview_left = (ListView) findViewById(R.id.listview_left);
        listview_right = (NoScrollListView) findViewById(R.id.listview_right);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Hands the layout its footer view; loadRightData later toggles this view's visibility
        // directly, so it has to be set before loadData runs.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        scrollView = (PullableScrollView) findViewById(R.id.scroll_view);
        //是否下拉刷新的标记
        scrollView.noPullDown = false;
        mHandler = new Handler();
        // Same preferences file and lastTime key as MGroupPurchaseActivity, so both screens read
        // and overwrite one shared refresh time.
        sp = getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        myProcessDialog = new MyProcessDialog(context);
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
                startActivity(new Intent(context,SearchActivity.class));
            }
        });
        listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Record the tapped row, redraw the left list so getView moves the highlight, then
                // reload the right pane for the new category.
                oneSelectPosition = position;
                drugLeftAdapter.notifyDataSetChanged();
                loadRightData();
            }
        });
    }

    /**
     * Rebuilds the left list from scratch with twenty entries "0" to "19", selects the first row
     * and loads the right pane for it; pull-to-refresh also calls this, so a refresh resets the
     * selection to row 0.
     */
    private void loadData() {
        leftData = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            leftData.add("" + i);
        }
        oneSelectPosition = 0;
        drugLeftAdapter = new DrugLeftAdapter(context,leftData);
        listview_left.setAdapter(drugLeftAdapter);
        drugLeftAdapter.notifyDataSetChanged();
        loadRightData();
    }

    /**
     * Replaces the right pane's adapter and sets the footer state. lens is fixed at 20 here, so
     * with pageSize 20 the test 20 < 20 fails: the load-more footer is shown and tv_over hidden; a
     * count such as 5 would take the other branch.
     */
    private void loadRightData() {
        rightData = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            rightData.add("" + i);
        }
        lens = 20;
        if (lens < pageSize) {
            refresh_view.loadmoreView.setVisibility(View.GONE);
            tv_over.setVisibility(View.VISIBLE);
        } else {
            refresh_view.loadmoreView.setVisibility(View.VISIBLE);
            tv_over.setVisibility(View.GONE);
        }
        // A fresh adapter replaces the previous one on every call, load-more included.
        directPurRightAdapter = new DirectPurRightAdapter(context);
        listview_right.setAdapter(directPurRightAdapter);
        directPurRightAdapter.notifyDataSetChanged();
    }

    /**
     * Builds three banners, starts the auto-advance loop only when there is more than one, then
     * draws the pager and its dots.
     */
    private void loadViewPagerData() {
        vPagerList = new ArrayList<>();
        Banner banner = new Banner();
        banner.setPath("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1529491496136&di=d76a419a88f7d1797fa1731aa8ca96e5&imgtype=0&src=http%3A%2F%2Fpic.58pic.com%2F58pic%2F14%2F34%2F62%2F39S58PIC9jV_1024.jpg");
        banner.setUrl("www.baidu.com");
        vPagerList.add(banner);
        Banner banner1 = new Banner();
        banner1.setPath("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1529491578492&di=164f44fb2af9591f817f48e08e411094&imgtype=0&src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F01481559841b3da801215603a36220.jpg%402o.jpg");
        banner1.setUrl("www.baidu.com");
        vPagerList.add(banner1);
        Banner banner2 = new Banner();
        banner2.setPath("https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=3356121154,1179528716&fm=27&gp=0.jpg");
        banner2.setUrl("www.baidu.com");
        vPagerList.add(banner2);
        // With a single banner there is nothing to rotate, so isRunning stays false and no message
        // is queued.
        if (vPagerList.size() > 1) {
            isRunning = true;
            handler.sendEmptyMessageDelayed(0, 4000);
        }
        displayViewPager(vPagerList);
    }

    /**
     * 加载viewPager
     */
    private void displayViewPager(List vPagerList) {
        // An empty list leaves the dot row, the touch handling and the pager adapter untouched.
        if (vPagerList.size() == 0) {
            return;
        }
        ll_point.removeAllViews();
        // One 13x13 px dot per banner, each 15 px from its left neighbour; dot 0 starts focused to
        // match the start page chosen at the end of this method.
        ImageView[] imageViews = new ImageView[vPagerList.size()];
        for (int i = 0; i < imageViews.length; i++) {
            // 创建一个布局对象
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            //设置小球圆点之间的距离
            mParams.setMargins(15, 0, 0, 0);
            // 创建一个ImageView对象
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(
                    13, 13);
            // 设置布局参数

            imageView.setLayoutParams(mParams1);
            imageViews[i] = imageView;
            if (i == 0) {
                // 选中某个小圆点
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                // 没有选中某个小圆点
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            ll_point.addView(imageViews[i], mParams);
        }

        // One banner: hide the dots and consume every touch by returning true so the pager cannot
        // be swiped; with more, touches return false and reach the pager normally.
        if (vPagerList.size() == 1) {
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
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(context,vPagerList,1);
        viewPager_pic.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Captured for the listener, which maps any pager position to a dot index by position
        // modulo size.
        final int size = vPagerList.size();
        viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Unfocus the previous page's dot and focus the new one, both reduced modulo the
                // banner count, then remember the position for the next change and the next
                // auto-advance tick.
                imageViews[currentIndex % size]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
                // 选中某个小圆点
                imageViews[position % size]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Start at a multiple of size just below 20 so the first page maps to dot 0; with three
        // banners 20 % 3 = 2 gives position 18, and 18 % 3 = 0. Setting currentIndex first makes
        // the listener unfocus and refocus that same dot 0.
        currentIndex = 20 - 20%size;
        viewPager_pic.setCurrentItem(currentIndex);
    }

    /**
     * Shows the previously saved refresh time at once, reloads after 2000 ms, and stores the
     * current time straight away, so the next pull displays this pull's time.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // If the activity is closing during the delay, neither the reload nor
                // refreshFinish runs.
                if (!MGroupPurListActivity.this.isFinishing()){
                    // Back to the first page; loadData also resets the category selection to row
                    // 0.
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        // commit writes synchronously, so the new lastTime is stored before this method returns.
        editor.commit();
    }

    /**
     * When the last load was short of a page, reports NO_MORE at once; otherwise rebuilds the
     * right pane after 1000 ms on mHandler and reports SUCCEED, unless the activity is finishing
     * by then.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        if (lens < pageSize) {//加载不了数据
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {//可以加载数据
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MGroupPurListActivity.this.isFinishing()){
                        currentPage++;
                        loadRightData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Caches the three views of one group_item row; stored as the row's tag so recycled rows skip
     * the findViewById calls.
     */
    private static class GroupHolder{
        TextView title;
        View blue_line;
        RelativeLayout relativeLayout;
    }

    /**
     * Adapter for the left category list over the given strings; it is an inner class so getView
     * can read oneSelectPosition and write the outer holder field.
     */
    private class DrugLeftAdapter extends BaseAdapter {
        private Context context;
        private List<String> list;
        public DrugLeftAdapter(Context context, List<String> list) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate and cache views only for a new row; recycled rows carry their holder in the
            // tag.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.group_item, parent, false);
                holder.title = (TextView) convertView
                        .findViewById(R.id.textTitle);
                holder.blue_line = convertView
                        .findViewById(R.id.blue_line);
                holder.relativeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.title.setText(list.get(position));
            // Both branches set background and line on every bind, because a recycled row still
            // shows whatever the previous row it displayed had.
            if (oneSelectPosition == position) {
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.blue_line.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_f2));
                holder.blue_line.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

}
