/*
 * Fetches member rebate records page by page from a remote endpoint and shows them in one list
 * that grows with pull-to-refresh and load-more. Requests carry the token and currentPage. Each
 * successful page's raw items are appended to jsonArrays, which is then parsed as a whole into
 * MsgFactoryVip objects for the adapter. onCreate loads page 1. Refresh resets to page 1 after two
 * seconds, and load-more moves to the next page after one second while the previous page was full.
 * The callbacks and loadData share currentPage, lens and jsonArrays.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MsgFactoryVipAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgFactoryVip;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员共享返利
 */

public class MsgFactoryVipActivity extends AppCompatActivity implements PullToRefreshLayout.OnRefreshListener {
    private MyTitleLayout my_title;
    private PullToRefreshLayout refresh_view1;
    private TextView tv_over1;  //加载完
    private NoScrollListView listview;
    private LinearLayout frag_pro;
    private Activity context;
    private View view;
    private SharedPreferences sp;
    private String time_content = "";
    private BaseApplication application;

    private List<MsgFactoryVip> orderData;
    /**
     * Only the threshold for "another page may exist"; the request does not send it.
     */
    private int pageSize = 50; //设置一个页面数据量
    /**
     * One-based page number sent as "page"; rolled back by loadData when a page above 1 fails.
     */
    private int currentPage = 1;
    /**
     * Size of the last successful page; 0 until the first reply, so load-more reports NO_MORE
     * until page 1 returns at least 50 items.
     */
    private int lens;
    private MyProcessDialog dialog;
    private MsgFactoryVipAdapter msgFactoryVipAdapter;

    private JSONArray jsonArrays = new JSONArray();//保存已加载的全部条目
    /**
     * Delays load-more only; refresh uses a separate Handler.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_factory_vip);
        // Must precede loadData, which uses the views, adapter and application fetched here.
        initView();
        loadData();
    }

    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("会员共享返利");
        context = this;
        dialog = new MyProcessDialog(context);

        listview = (NoScrollListView) findViewById(R.id.listview1);
        frag_pro = (LinearLayout) findViewById(R.id.frag_pro);
        refresh_view1 = (PullToRefreshLayout) findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // Stored on the layout so loadData can toggle it by page size.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Preference file holding the last refresh time for the pull header.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        //初始化适配器
        msgFactoryVipAdapter = new MsgFactoryVipAdapter(context, frag_pro);
    }

    /**
     * Sends one GET for currentPage; the callback rebuilds the adapter data from all pages so far,
     * updates the end-of-list views and dismisses the dialog.
     */
    private void loadData() {
        final List<Parameter> pmList = new ArrayList<Parameter>();
        pmList.add(new Parameter("token", application.getToken()));
        pmList.add(new Parameter("page", currentPage));
        HttpManager.getInstance().get(pmList, "http://api.shop.example:81/api/business_reback", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String json, Exception e) {
                // Set only when code is 200; empty bodies, other codes and JSON errors leave it
                // false.
                boolean loaded = false;
                if (!StringUtil.isEmpty(json)) {
                    try {
                        JSONObject result = new JSONObject(json);
                        int errCode = result.getInt("code");
                        // Unused value, but a missing key throws JSONException and the reply is
                        // then treated as failed.
                        result.getString("msg");
                        if (errCode == 200) {
                            loaded = true;
                            JSONObject data = result.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("data");
                            // A first-page reply discards earlier pages; later replies append to
                            // jsonArrays.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<MsgFactoryVip>();
                            } else {
                                orderData.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                // Re-parses everything loaded so far, e.g. pages 1 to 3 of 50
                                // items each give the adapter 150 entries.
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryVip.class);
                            }
                            // For example, a reply of 50 items leaves load-more available; 12
                            // items ends the list.
                            if (lens < pageSize) {  //此次如果返回集合长度小于 设置的数据量，代表结束了。不要加载更多了
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            msgFactoryVipAdapter.setData(orderData);
                            // Re-setting the adapter and re-measuring the list is repeated after
                            // each update, so the list height follows the data.
                            listview.setAdapter(msgFactoryVipAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgFactoryVipAdapter.notifyDataSetChanged();
                        } else if (errCode == 501) {
                            orderData = new ArrayList<MsgFactoryVip>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryVip.class);
                            }

                            msgFactoryVipAdapter.setData(orderData);
                            listview.setAdapter(msgFactoryVipAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgFactoryVipAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // For example, if page 4 fails, currentPage returns to 3, so a later load-more
                // requests page 4 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Reached on success, failure and empty replies alike.
                dialog.dismiss();
            }
        });
    }

    /**
     * Displays the previously saved refresh time, schedules a reload of page 1 and stores the
     * current time for the next pull.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        //设置最后一次更新时间（从sharedpreferences中用上一次的时间）
        time_content = getResources().getString(
                R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content); //显示上次刷新时间

        //延迟后重新加载第一页，完成后给出完成状态
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Avoids loading into a closing activity, since the message fires two seconds
                // later.
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);

        // Written after the header is set, so the header shows the time of the previous pull.
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo); //采用当前时间
        editor.commit();
    }

    /**
     * 重写方法，加载更多
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A short previous page means there is nothing further to request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // Incremented before loadData, which reads currentPage into the request
                        // parameters.
                        currentPage += 1;
                        loadData();

                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
