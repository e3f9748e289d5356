/*
 * Shows one of three paged document lists (delivery documents, invoices or drug inspection
 * reports), chosen by a "type" extra on the launching intent. getLastIntent sets the title and
 * calls loadData. loadData posts the token, page number and a server-side type code, appends the
 * returned rows to an accumulated JSON array and rebinds the whole list. Pull-to-refresh resets
 * currentPage to 1 and load-more increments it, both after a short delay, and loadData rolls the
 * page back when a later page fails. currentPage, lens and jsonArrays are the paging state these
 * paths share.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.VoucherAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.VoucherBean;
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
 * 单据管理
 * 发票管理
 * 药检报告
 */
public class VoucherActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private VoucherAdapter voucherAdapter;
    private BaseApplication application;
    private MyProcessDialog dialog;
    private NoScrollListView listView;
    private Activity context;
    private List<VoucherBean> orderData;
    private SharedPreferences sp;
    private PullToRefreshLayout refresh_view;
    private Handler mHandler;
    private String time_content = "";
    private TextView tv_over;
    private String type;
    /**
     * Rows per server page; a reply shorter than this is taken as the last page.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Row count of the most recent successful page. It starts at 0, so load-more reports no more
     * data until a full page has arrived.
     */
    private int lens;
    /**
     * Every row received since the last page-1 load, kept as raw JSON so each page can be appended
     * and the whole list reparsed.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MyTitleLayout my_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        // Must be set before initView, which opens the shared preferences through context.
        context = VoucherActivity.this;
        initView();
        getLastIntent();
    }

    private void getLastIntent() {
        // The launching intent must carry this extra. Values other than "1", "2" or "3" set no
        // title and load nothing.
        type = getIntent().getStringExtra("type");
        if (type.equals("1")) {
            my_title.setTitle("单据管理");
            loadData();
        } else if (type.equals("2")) {
            my_title.setTitle("发票管理");
            loadData();
        } else if (type.equals("3")) {
            my_title.setTitle("药检报告");
            loadData();
        }
    }

    private void loadData() {
        dialog.show();
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("token", application.getToken()));
        // Maps screen type to server type: "1" becomes 2, "2" becomes 1, anything else becomes 3.
        int temp_type = 0;
        if (type.equals("1")){
            temp_type = 2;
        } else if (type.equals("2")) {
            temp_type = 1;
        } else{
            temp_type = 3;
        }
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("page", currentPage));
        list.add(new Parameter("type", temp_type));
        HttpManager.getInstance().post(list, "http://api.shop.example:81/api/business_delivery_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    JSONObject orderForm = null;
                    try {
                        orderForm = new JSONObject(resultJson);
                        int code = orderForm.getInt("code");
                        String msg = orderForm.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject dataObj = orderForm.getJSONObject("data");
                            JSONArray dataArr = dataObj.getJSONArray("data");
                            // Page 1 starts a fresh accumulation. Later pages keep the earlier raw
                            // rows and clear only the parsed list, which is rebuilt from
                            // jsonArrays just below.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            } else {
                                orderData.clear();
                            }
                            lens = dataArr.length();
                            for (int i = 0; i < dataArr.length(); i++) {
                                jsonArrays.put(dataArr.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                // fastjson rebuilds the full bean list from every accumulated row,
                                // so the adapter always receives pages 1 to currentPage together.
                                // Example: pages of 20 and 7 rows give 27 beans, and since lens =
                                // 7 is under 20, load-more is hidden and the end marker shown.
                                orderData = JSON.parseArray(jsonArrays.toString(), VoucherBean.class);
                            }
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            voucherAdapter.setdata(orderData);
                            listView.setAdapter(voucherAdapter);
                            // The list's height is recomputed from its rows after each rebind.
                            ListViewUtils.setListViewHeightBasedOnChildren(listView);
                            voucherAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), VoucherBean.class);
                            }
                            voucherAdapter.setdata(orderData);
                            listView.setAdapter(voucherAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listView);
                            voucherAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Any reply other than 200 (including 501, an empty body or unparsable JSON)
                // undoes the increment made in onLoadMore, so the next load-more requests the same
                // page again. Page 1 is never decremented.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Dismissed whatever the outcome, pairing with the show at the top of loadData.
                dialog.dismiss();
            }
        });
    }

    private void initView() {
        application = (BaseApplication) BaseApplication.getInstance();
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        listView = (NoScrollListView) findViewById(R.id.listview);
        dialog = new MyProcessDialog(this);
        // Shown at creation; the reply to the first loadData dismisses it.
        dialog.show();
        orderData = new ArrayList<VoucherBean>();
        voucherAdapter = new VoucherAdapter(this);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // 设置下拉刷新和上拉加载监听器
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime", Activity.MODE_PRIVATE);
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time saved by the previous refresh, or only the label on the first refresh.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Skipped if the screen is closing during the 2-second delay. The refresh is
                // reported finished as soon as loadData is sent, not when its reply arrives.
                if (!(context.isFinishing())) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 2000);
        // Saved now so the next pull shows this moment; commit writes synchronously.
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 上拉加载操作
        if (lens < pageSize) {
            // Decided from the last page's size without any request. For example, a last page of
            // 12 rows answers NO_MORE at once.
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(context.isFinishing())) {
                        // Incremented before the request; loadData steps it back if that page
                        // fails.
                        currentPage++;
                        loadData();
                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
