/*
 * Shows product rebate records in a pull-to-refresh list, requesting pages from a remote endpoint
 * with the token held by the application. onCreate sets up the views and requests page 1.
 * onRefresh resets to page 1 and onLoadMore moves to the next page, each after a short delay, and
 * both call loadData. The response handler appends each page's raw JSON items to one growing array
 * and re-parses that whole array into beans, so the adapter gets every item loaded since the last
 * reset. The size of the latest page decides whether the load-more footer or the end-of-list text
 * is shown.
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
import com.dratelio.caiyaowang.adapter.MsgProducAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.ProductRebateBean;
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
 * 产品返利管理
 */

public class MsgProductActivity extends AppCompatActivity implements PullToRefreshLayout.OnRefreshListener {
    private MyTitleLayout my_title;
    private Activity context;
    private MyProcessDialog dialog;
    private View view;
    private NoScrollListView listview;
    private LinearLayout frag_pro;

    private PullToRefreshLayout refresh_view1;
    private int lens;//最近一次请求返回的条目数量
    private TextView tv_over1;
    private String time_content = "";
    /**
     * Runs the delayed load-more request; onRefresh creates its own Handler instead.
     */
    private Handler mHandler;

    /**
     * Preferences file that onRefresh reads and writes, holding the last refresh time under the
     * key "lastTime".
     */
    private SharedPreferences sp;
    /**
     * Expected number of items per server page. It is not sent with the request; it is only
     * compared with the returned count to decide whether another page may exist.
     */
    private int pageSize = 50;
    /**
     * 1-based page sent as the "page" parameter. loadData steps it back when a request for any
     * page after the first fails.
     */
    private int currentPage = 1;
    private BaseApplication application;
    /**
     * Raw JSON items of every page loaded since the last reset to page 1, in arrival order.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Beans parsed from jsonArrays and handed to the adapter.
     */
    private List<ProductRebateBean> orderData;
    private MsgProducAdapter msgProducAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_product);
        // initView must run first, because loadData and its callback use the application instance,
        // adapter and list views that initView sets up.
        initView();
        loadData();
    }

    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("产品返利管理");
        context = this;
        dialog = new MyProcessDialog(context);
        listview = (NoScrollListView) findViewById(R.id.listview1);
        frag_pro = (LinearLayout) findViewById(R.id.frag_pro);
        refresh_view1 = (PullToRefreshLayout) findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // loadData toggles this footer's visibility, so it must be assigned before the first
        // response arrives.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        // The adapter is created once and rebound with new data after each response.
        msgProducAdapter = new MsgProducAdapter(context, frag_pro);
    }

    private void loadData() {
        List<Parameter> parList = new ArrayList<>();
        parList.add(new Parameter("token", application.getToken()));
        parList.add(new Parameter("page", currentPage));
        // An empty body or a JSON error leaves the list unchanged; only the page rollback and the
        // dialog dismissal below still run.
        HttpManager.getInstance().get(parList, "http://api.service.example:81/api/money_back", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int whichServer, String response, Exception error) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        int code = obj.getInt("code");
                        // Reading "msg" throws if the key is absent, so such a response goes to
                        // the catch and updates nothing.
                        obj.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            // The items sit in a nested "data" array inside the top-level "data"
                            // object.
                            JSONArray arry = obj.getJSONObject("data").getJSONArray("data");
                            // Page 1 (the first load or a pull-to-refresh) discards everything
                            // accumulated so far. Later pages keep jsonArrays and only add to it.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<ProductRebateBean>();
                            } else {
                                orderData.clear();
                            }
                            // lens records this page's size alone, not the accumulated total;
                            // onLoadMore reads it as well.
                            lens = arry.length();
                            for (int i = 0; i < arry.length(); i++) {
                                jsonArrays.put(arry.get(i));
                            }
                            // Re-parsing the whole accumulated array gives one list covering all
                            // pages. For example, pages 1 and 2 of 50 items each give 100 beans.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), ProductRebateBean.class);
                            }
                            // A short page means there is nothing more to fetch. With pageSize 50,
                            // a page of 12 hides the footer and shows the end text, while a full
                            // page of 50 shows the footer.
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }

                            msgProducAdapter.setData(orderData);
                            listview.setAdapter(msgProducAdapter);
                            // NoScrollListView is given its full content height, so the height is
                            // recomputed after every rebind.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgProducAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<ProductRebateBean>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), ProductRebateBean.class);
                            }
                            msgProducAdapter.setData(orderData);
                            listview.setAdapter(msgProducAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgProducAdapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // When a later page fails, the page number steps back so the next load-more asks
                // for it again. A failed request for page 3 leaves currentPage at 2, and the next
                // load-more raises it back to 3.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // The progress dialog is dismissed for success, error codes, JSON errors and empty
                // responses alike.
                dialog.dismiss();

            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The label shows the time saved by the previous refresh; the stored value defaults to
        // empty before any refresh has been saved.
        time_content = getResources().getString(
                R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2000 ms, unless the activity is finishing, page 1 is requested again.
        // refreshFinish is called right after the request is sent, not when its response arrives.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);

        // The current time is stored at once, before the delayed reload runs, and becomes the
        // label for the next refresh. commit writes synchronously.
        String time = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", time);
        editor.commit();

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // lens starts at 0, so load-more reports NO_MORE without any request until a full page of
        // 50 has arrived.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // The page advances only inside the delayed task, so it stays unchanged if
                        // the activity is finishing by then.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout
                                .loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);

        }

    }
}
