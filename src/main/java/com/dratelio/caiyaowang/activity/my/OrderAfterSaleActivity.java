/*
 * Shows the user's return and after-sale orders, requested from the order endpoint with type "2",
 * as a paged list with pull-to-refresh and load-more. onCreate builds the views, shows a progress
 * dialog and calls loadData for currentPage. The response callback appends each page's raw items
 * to jsonArrays and re-parses the whole accumulation into orderData, which both the adapter and
 * the row click handler read. onRefresh reloads from page 1 after a 2-second delay. onLoadMore
 * asks for the next page after 1 second, but only if the last page came back full.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.adapter.OrderAfterSaleAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单页面(退换/售后)
 */
public class OrderAfterSaleActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private BaseApplication application;
    private TextView aci_title_tv;
    private Activity context;
    private ListView listview;
    private List<OrderProcessed> orderData;
    private OrderAfterSaleAdapter orderAfterSaleAdapter;
    private MyProcessDialog dialog;
    private TextView tv_over;
    private SharedPreferences sp;
    /**
     * Holds the pull header text: the "last refresh" label followed by the time saved by the
     * previous refresh.
     */
    private String time_content = "";
    /**
     * Only compared with the size of the last page to decide whether more pages exist; it is not
     * sent to the server, which receives just the page number.
     */
    private int pageSize = 20;
    /**
     * 1-based page number sent as "page"; it is reset to 1 by refresh, raised by load-more and
     * rolled back when a later page fails.
     */
    private int currentPage = 1;
    /**
     * Item count of the most recent successful page. It starts at 0, so a load-more attempt before
     * the first response reports NO_MORE.
     */
    private int lens;
    /**
     * Raw JSON items of every page loaded since the last reset to page 1; orderData is always
     * rebuilt from this.
     */
    private JSONArray jsonArrays = new JSONArray();
    private PullToRefreshLayout refresh_view;
    private Handler mHandler;
    private RelativeLayout rlBack;
    private RelativeLayout btn_switch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_after_sale);
        context = this;
        initView();
        loadData();
        bindClick();

    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        btn_switch = (RelativeLayout) findViewById(R.id.btn_switch);
        dialog = new MyProcessDialog(this);
        // Dismissed at the end of every loadData callback, whatever the response was.
        dialog.show();
        listview = (ListView) findViewById(R.id.listview2);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view2);
        refresh_view.setOnRefreshListener(this);
        // Stored on the layout so loadData can hide or show the load-more footer from the page
        // size.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over2);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Private preferences file whose "lastTime" key keeps the previous refresh time for the
        // pull header.
        sp = getSharedPreferences("lastRefreshTime", Activity.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        orderAfterSaleAdapter = new OrderAfterSaleAdapter(context);

    }

    private void loadData() {
        aci_title_tv = (TextView) findViewById(R.id.aci_title_tv);
        aci_title_tv.setText("退换/售后");

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("page", currentPage));
        params.add(new Parameter("type", "2"));
        HttpManager.getInstance().get(params, "http://api.shop.example:81/api/order", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int resulte, String response, Exception e) {
                // Becomes true only for codes 200 and 501; otherwise a failed later page rolls
                // currentPage back below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // getString throws JSONException when "msg" is absent, so such a response
                        // goes to the catch branch and shows the failure toast.
                        jsonObject.getString("msg");
                        if (code == 200) {
                            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("data");
                            loaded = true;

                            // Page 1 starts a fresh accumulation, so a refresh drops earlier
                            // pages; later pages keep everything already gathered.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<OrderProcessed>();
                            } else {
                                orderData.clear();
                            }
                            lens = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                jsonArrays.put(array.get(i));
                            }
                            // Re-parses the full accumulation rather than only the new page. For
                            // example, after pages 1 and 2 with 20 items each, orderData holds all
                            // 40 in server order.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), OrderProcessed.class);
                            }
                            // A short page means the end: with 20 items the load-more footer stays
                            // visible, while with 7 it is hidden and the end marker is shown.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            orderAfterSaleAdapter.setData(orderData);
                            listview.setAdapter(orderAfterSaleAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            orderAfterSaleAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            loaded = true;
                            orderData = new ArrayList<OrderProcessed>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), OrderProcessed.class);
                            }
                            orderAfterSaleAdapter.setData(orderData);
                            listview.setAdapter(orderAfterSaleAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            orderAfterSaleAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }

                }
                // Undoes the increment made by onLoadMore. If page 2 moved to 3 and the request
                // fails or returns another code, currentPage goes back to 2 and the next load-more
                // retries page 3.
                if (!loaded && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                dialog.dismiss();

            }
        });
    }

    private void bindClick() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, DrugDetailsActivity.class);
                // The row position indexes orderData directly; this matches the list because the
                // adapter was given the same orderData.
                intent.putExtra("id", orderData.get(i).getGood_id());
                intent.putExtra("buyType", orderData.get(i).getType());
                startActivity(intent);
            }
        });
        //头部切换点击事件
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderAfterSaleActivity.this, PCOrderAfterSaleActivity.class);
                startActivity(intent);
            }
        });
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time saved by the previous refresh; the current time is stored only after the
        // delayed reload has been scheduled.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Delays the reload by 2 seconds and skips it if the activity is finishing, so no request
        // is started for a closing screen.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (context.isFinishing()) {
                    return;
                }
                currentPage = 1;
                loadData();
                // Reported as succeeded as soon as the request is sent, before its response
                // arrives.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTime);
        editor.commit();

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // lens below pageSize means the last page was short, so no request is made. A full page of
        // 20 schedules the next one.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context.isFinishing()) {
                        return;
                    }
                    // The page is raised before the request; loadData's callback lowers it again
                    // if the page does not load.
                    currentPage = currentPage + 1;
                    loadData();
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }, 1000);
        }

    }
}
