/*
 * Shows a paged list of client records fetched from the server, with pull-to-refresh and
 * load-more. onCreate builds the views, shows a progress dialog and calls loadData, which sends
 * the token and currentPage. Its callback appends each page's raw items to jsonArrays and
 * re-parses the whole accumulation into orderData, which the adapter displays. onRefresh resets
 * currentPage to 1 after a 2-second delay, and onLoadMore increments it after 1 second, but only
 * when the last page held at least pageSize items. Tapping a row opens a detail screen for that
 * row's mid.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MsgFactoryClientAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgFactoryClientBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgFactoryClientActivity extends AppCompatActivity implements PullToRefreshLayout.OnRefreshListener{

    private Activity context;
    private PullToRefreshLayout refresh_view1;
    /**
     * Item count of the most recent successful page. onLoadMore compares it with pageSize to
     * decide whether another page exists; it starts at 0, so a load-more before any response
     * reports no more data.
     */
    private int lens;
    private String time_content = "";
    private Handler mHandler;
    private SharedPreferences sp;
    private View view;
    private ListView listview1;
    private MsgFactoryClientAdapter msgFactoryClientAdapter;
    private BaseApplication application;
    /**
     * Only "page" is sent to the server, so this is an assumed page length: a page shorter than
     * it, e.g. 30 items against 50, is treated as the last page.
     */
    private int pageSize = 50;
    /**
     * 1-based page number sent as "page"; it is moved forward before a load-more request and moved
     * back when that request fails.
     */
    private int currentPage = 1 ;
    private TextView tv_over1;
    /**
     * Every item received since the last first-page load, in arrival order; the displayed list is
     * always rebuilt from this whole array.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Null until the first successful response; the row click listener indexes it by list
     * position, which lines up because the adapter is given this same list.
     */
    private List<MsgFactoryClientBean> orderData;
    private MyProcessDialog dialog;
    private MyTitleLayout my_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_factory_client);
        // Set before initView because the dialog and preferences created there are built from it.
        context = this;
        initView();
        // initView must run first, since the response callback uses the dialog, refresh layout,
        // adapter and application set up there.
        loadData();
        bindClick();
    }
    /**
     * 监听
     */
    private void bindClick() {
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, FactoryMsgClientDetailActivity.class);
                // The position i indexes orderData directly, and mid is concatenated with "" so it
                // travels as a String extra.
                intent.putExtra("mid",orderData.get(i).getMid() + "");
                startActivity(intent);
            }
        });
    }

    /**
     * init
     */
    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("客户信息");
        //加载动画
        dialog = new MyProcessDialog(context);
        // Shown here once and dismissed at the end of every loadData callback, on failure as well
        // as success.
        dialog.show();
        listview1 = (ListView) findViewById(R.id.listview1);
        refresh_view1 = (PullToRefreshLayout) findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // Stored on the layout so the response callback can show or hide the load-more footer.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Holds the "lastTime" value that onRefresh writes and shows in the refresh header.
        sp = context.getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();

        msgFactoryClientAdapter = new MsgFactoryClientAdapter(context);
    }
    /**
     * 数据加载
     */
    private void loadData() {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token",application.getToken()));
        list.add(new Parameter("page",currentPage));
        HttpManager.getInstance().get(
                list,
                "http://api.shop.example:81/api/partner_member_list",
                0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        // Stays false for an empty body, any code other than 200, or a JSON error;
                        // it decides whether currentPage is rolled back below.
                        boolean loaded = false;
                        if (!StringUtil.isEmpty(resultJson))
                        {
                            try {
                                JSONObject result = new JSONObject(resultJson);
                                int code = result.getInt("code");
                                // The value is discarded, but the call throws JSONException when
                                // "msg" is absent, which skips both branches.
                                result.getString("msg");
                                if (code == 200) {
                                    loaded = true;
                                    JSONObject jsonObjData = result.getJSONObject("data");
                                    JSONArray jsonArray = jsonObjData.getJSONArray("data");
                                    // A first-page load starts a fresh accumulation. Later pages
                                    // keep jsonArrays and only clear orderData, because orderData
                                    // is re-parsed below from the full array.
                                    if (currentPage <= 1) {
                                        jsonArrays = new JSONArray();
                                        orderData = new ArrayList<MsgFactoryClientBean>();
                                    } else {
                                        orderData.clear();
                                    }
                                    // Example: page 1 returns 50 items and page 2 returns 20.
                                    // jsonArrays then holds 70, lens is 20, the footer hides and
                                    // tv_over1 shows.
                                    lens = jsonArray.length();
                                    for (int i =0;i<jsonArray.length();i++){
                                        jsonArrays.put(jsonArray.get(i));
                                    }

                                    if(jsonArrays.length() > 0){
                                        // fastjson turns the whole accumulated array into a new
                                        // bean list; when nothing has arrived, orderData stays the
                                        // empty list set above.
                                        orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryClientBean.class);
                                    }
                                    if (lens < pageSize) {
                                        refresh_view1.loadmoreView.setVisibility(View.GONE);
                                        tv_over1.setVisibility(View.VISIBLE);
                                    } else {
                                        refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                        tv_over1.setVisibility(View.GONE);
                                    }
                                    msgFactoryClientAdapter.setData(orderData);
                                    // The adapter is re-attached on every response, so the list is
                                    // rebuilt from orderData each time.
                                    listview1.setAdapter(msgFactoryClientAdapter);
                                    ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                                    msgFactoryClientAdapter.notifyDataSetChanged();

                                }else if (code == 501)
                                {
                                    // Code 501 is shown as "no data": whatever page was asked for,
                                    // both lists are reset, the list goes empty and the end marker
                                    // appears. Because loaded stays false, a later page is also
                                    // rolled back.
                                    orderData = new ArrayList<MsgFactoryClientBean>();
                                    jsonArrays = new JSONArray();

                                    refresh_view1.loadmoreView.setVisibility(View.GONE);
                                    tv_over1.setVisibility(View.VISIBLE);
                                    if(jsonArrays.length() > 0){
                                        orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryClientBean.class);
                                    }
                                    msgFactoryClientAdapter.setData(orderData);
                                    listview1.setAdapter(msgFactoryClientAdapter);
                                    ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                                    msgFactoryClientAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A failed load-more puts currentPage back on the last page that loaded,
                        // so the next attempt asks for the same page. Example: the request for
                        // page 3 fails, so the page returns to 2, and the next load-more requests
                        // 3 again.
                        if (!loaded && currentPage > 1) {
                            currentPage--;
                        }

                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * 刷新的监听
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Read before the new time is saved below, so the header shows the previous refresh time,
        // or only the label on the first refresh.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // A main-thread Handler delays the reload by 2 seconds and skips it if the activity is
        // finishing. refreshFinish runs as soon as the request is sent, not when the response
        // arrives.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage=1;
                    loadData();
                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        // Saved right away rather than after the delayed reload, so it records when the pull
        // happened.
        String date = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", date);
        editor.commit();

    }

    /**
     * 加载更多的监听
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // No request is made when the last page was short.
        if(lens < pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else {
            // The 1-second delay mirrors the refresh delay, and currentPage is advanced before
            // loadData so the request asks for the next page.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);

        }
    }
}
