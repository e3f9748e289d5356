/*
 * Shows a paged list of orders fetched from the business_common endpoint with type "10", with
 * pull-to-refresh, incremental loading and a tap-through to order details. Every fetch goes
 * through loadData. It posts the token and currentPage, merges the page's raw items into
 * jsonArrays, rebuilds orderData from the full accumulation and rebinds the adapter. Refresh, view
 * creation and a matching broadcast start over at page 1, and load-more advances one page. A
 * failed later page rolls currentPage back. The receiver is registered with each new view and
 * unregistered when that view is destroyed.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.adapter.FactoryGeneralFinishAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryCommonOrder;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@描述 已完成
 **/
public class FactoryGeneralFinishFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private Activity context;
    private MyProcessDialog dialog;
    private SharedPreferences sp;
    private String time_content = "";
    private Handler mHandler;
    private NoScrollListView listView;
    /**
     * Page size the code expects: a shorter page marks the end of the data.
     */
    private int pageSize = 20;
    /**
     * One-based page requested next. Refresh sets it to 1, load-more increments it and loadData
     * may decrement it.
     */
    private int currentPage = 1;
    /**
     * Size of the latest successful page alone; onLoadMore compares it with pageSize.
     */
    private int lens;
    /**
     * Raw JSON items collected across pages since the last page-1 load.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Orders currently bound to the adapter and used to resolve clicked rows.
     */
    private List<FactoryCommonOrder> orderData;
    private FactoryGeneralFinishAdapter factoryGeneralFinishAdapter;
    private PullToRefreshLayout refresh_view;      //下拉刷新，上拉加载
    private TextView tv_over;//上拉加载 没有数据

    /**
     * Registered in initView and unregistered in onDestroyView, so each view owns exactly one
     * registration.
     */
    private OrderFinishFragmentReceiver receiver;
    private IntentFilter intentFilter;  //意图过滤

    private BaseApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_order_finish, container, false);
        initView();
        bindClick();
        currentPage = 1;// 视图重建时从第一页读起
        // Each newly built view begins with a page-1 fetch.
        loadData();
        return view;
    }

    private void initView() {
        dialog = new MyProcessDialog(context);
        listView = (NoScrollListView) view.findViewById(R.id.listView);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // The footer view must be set here because page results switch its visibility.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Holds the "lastTime" string shown in the refresh header.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        factoryGeneralFinishAdapter = new FactoryGeneralFinishAdapter(context);

        receiver = new OrderFinishFragmentReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.my.FactoryGeneralFinishFragment");
        // Only senders holding BaseApplication.BROADCAST_PERMISSION can reach this receiver.
        context.registerReceiver(receiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }

    private void bindClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, OrdinaryDetailActivity.class);
                // orderData is the list given to the adapter, so the clicked position selects its
                // order.
                intent.putExtra("id", orderData.get(position).getOid());
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        List<Parameter> mApplyParams = new ArrayList<>();
        mApplyParams.add(new Parameter("token", application.getToken()));
        mApplyParams.add(new Parameter("page", currentPage));
        // Chooses the order category the endpoint returns for this screen.
        mApplyParams.add(new Parameter("type", "10"));
        HttpManager.getInstance().post(mApplyParams, "http://api.pharma-shop.example:81/api/business_common", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Set true only after a code-200 page is bound. When it stays false a later page
                // is rolled back.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jsonObject2.getJSONArray("data");
                            // Page 1 starts a fresh accumulation, and later pages append to the
                            // existing one.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            } else {
                                orderData.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                // The full accumulation is parsed again. Example: 20 items on page
                                // 1 plus 20 on page 2 yields 40 orders.
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryCommonOrder.class);
                            }
                            // Example: a page of 20 keeps the load-more footer visible, while a
                            // page of 12 hides it and shows tv_over.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryGeneralFinishAdapter.setData(orderData);
                            listView.setAdapter(factoryGeneralFinishAdapter);
                            factoryGeneralFinishAdapter.notifyDataSetChanged();
                            loaded = true;
                        } else if (code == 501) { //订单没有获取到
                            // Code 501 empties the list and shows the end marker. Because loaded
                            // stays false, currentPage above 1 is decremented.
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryCommonOrder.class);
                            }
                            factoryGeneralFinishAdapter.setData(orderData);
                            listView.setAdapter(factoryGeneralFinishAdapter);
                            factoryGeneralFinishAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Example: load-more requests page 3 and gets an empty body, so currentPage
                // returns to 2 and the next load-more asks for 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                // Reached on every outcome of the response callback.
                dialog.dismiss();
            }
        });
    }

    /**
     * 刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Built from the value saved by the previous refresh, because the current time is stored
        // only afterwards.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Waits 2000 ms, then reloads page 1 unless the hosting activity is finishing.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    // SUCCEED is reported whatever loadData yields.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String getTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", getTime);
        // commit persists the new time synchronously.
        editor.commit();
    }

    /**
     * 加载更多
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A short last page returns NO_MORE immediately. A full page schedules the next page after
        // 1000 ms.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // Incremented before the fetch, and loadData decrements it again if the
                        // page fails.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here for initView and the receiver calls, and the lifecycle runs it before
        // onCreateView.
        this.context = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in initView for this view.
        context.unregisterReceiver(receiver);
    }

    /**
     * Inner class so it can reset currentPage and call this fragment's loadData.
     */
    public class OrderFinishFragmentReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1 only when extra "name" is "updata". Anything else on the action
            // is ignored.
            if ("updata".equals(intent.getExtras().getString("name"))) {
                currentPage = 1;
                loadData();
            }
        }
    }
}
