/*
 * Shows the purchase-price grid: it fills a grid with thirty named cells, opens
 * MGroupPurListActivity when any cell is tapped, and handles pull-to-refresh and load-more with
 * delayed reloads. initView must run before loadData, since loadData toggles the footer and
 * tv_over views that initView looks up. The last refresh time lives in the lastRefreshTime
 * preferences under lastTime, the same store MGroupPurListActivity reads and writes.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.DirectPurchaseAdapter;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.model.DrugFactory;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MGroupPurchaseActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
    private MGroupPurchaseActivity context;
    private MyTitleLayout title;
    private GridView gridView;
    private PullToRefreshLayout refresh_view;
    private Handler mHandler;
    private SharedPreferences sp;//存储时间
    private String time_content = "";
    private int pageSize = 20;//一次请求多少个数据
    private int currentPage = 1;//默认请求第一页
    private List<String> data;
    private DirectPurchaseAdapter directPurchaseAdapter;
    /**
     * Item count of the last load; loadData fixes it at 20, equal to pageSize, so load-more stays
     * available.
     */
    private int lens;
    private TextView tv_over;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_purchase);
        context = this;
        initView();
        loadData();
        bindClick();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("采购价");
        gridView = (GridView) findViewById(R.id.gridView);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        sp = getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
    }

    private void bindClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every cell opens the same list screen; the tapped position is not passed on.
                startActivity(new Intent(context,MGroupPurListActivity.class));
            }
        });
    }

    /**
     * Rebuilds the grid from scratch: thirty names "0" to "29" are wrapped in DrugFactory cells
     * and handed to a new adapter, which then replaces the grid's previous one.
     */
    private void loadData() {
        data = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            data.add("" + i);
        }
        lens = 20;
        // 20 < 20 is false here, so the load-more footer is shown and tv_over is hidden.
        if (lens < pageSize) {
            refresh_view.loadmoreView.setVisibility(View.GONE);
            tv_over.setVisibility(View.VISIBLE);
        } else {
            refresh_view.loadmoreView.setVisibility(View.VISIBLE);
            tv_over.setVisibility(View.GONE);
        }
        directPurchaseAdapter = new DirectPurchaseAdapter(context);
        List<DrugFactory> cells = new ArrayList<>();
        for (String name : data) {
            DrugFactory cell = new DrugFactory();
            cell.setName(name);
            cells.add(cell);
        }
        directPurchaseAdapter.setData(cells);
        gridView.setAdapter(directPurchaseAdapter);
        // Called only after setAdapter, so the helper works on the adapter holding the new cells.
        ListViewUtils.setGridViewHeightBasedOnChildren(gridView,2);
        directPurchaseAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the stored last refresh time, reloads the grid after 2000 ms unless the activity is
     * finishing, and writes the current time right away so the next pull shows it.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!MGroupPurchaseActivity.this.isFinishing()){
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        // commit writes synchronously, so the new time is stored before the delayed reload runs.
        editor.commit();
    }

    /**
     * When the last load was short of a page, reports NO_MORE immediately; otherwise after 1000 ms
     * it rebuilds the grid through loadData and reports SUCCEED, skipping both if the activity is
     * finishing.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        if (lens < pageSize){//加载不了数据
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else{//可以加载数据
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MGroupPurchaseActivity.this.isFinishing()){
                        currentPage++;
                        loadData();
                        // The adapter is non-null here because loadData has just assigned it.
                        if (directPurchaseAdapter!=null){
                            directPurchaseAdapter.notifyDataSetChanged();
                        }
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
