/*
 * Shows a pull-to-refresh list of orders fetched page by page from the business_common endpoint
 * with type "3", and opens OrdinaryDetailActivity for a tapped order. onCreateView builds the
 * views, registers a broadcast receiver and loads page 1. Pull-down and a matching broadcast
 * reload page 1, while pull-up requests the next page. After each code 200 response the page's raw
 * items are appended to jsonArrays and all of them are reparsed into orderData, which both the
 * adapter and the click handler read, so row positions index orderData. The receiver registered in
 * initView is unregistered in onDestroyView.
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
import com.dratelio.caiyaowang.adapter.FactoryGeneralShippedAdapter;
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

public class FactoryGeneralShippedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Host Activity saved in onAttach; initView, receiver registration and the delayed callbacks
     * all use it, so it must be set before onCreateView.
     */
    private Activity context;
    private View view;
    private NoScrollListView listView;
    private FactoryGeneralShippedAdapter factoryGeneralShippedAdapter;
    /**
     * A new instance is created and registered in each initView and unregistered in onDestroyView,
     * one registration per created view.
     */
    private OrderShippedFragmentReceiver receiver;
    private IntentFilter intentFilter;

    private String time_content = "";
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private Handler mHandler;
    private SharedPreferences sp;
    private MyProcessDialog dialog;

    /**
     * Item count of the last received page; below pageSize it hides load-more and makes onLoadMore
     * report NO_MORE. Its initial 0 gives NO_MORE before the first response.
     */
    private int lens;

    private List<FactoryCommonOrder> orderData;

    /**
     * Only compared with lens and not sent to the server, so end detection is right only while a
     * full page from the server has 20 items.
     */
    private int pageSize = 20;// 网络请求每页的条数
    private int currentPage = 1;// 网络请求数据的页码
    /**
     * Raw items of every page received since the last page-1 load; reset on page 1, extended by
     * later pages.
     */
    private JSONArray jsonArrays = new JSONArray();
    private BaseApplication application;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_order_shipped, container, false);
        initView();
        bindClick();
        currentPage = 1;// 视图重建时从第一页读起
        // Loads on each view creation; later reloads come from pull-down or the broadcast.
        loadData();
        return view;
    }

    private void initView() {

        dialog = new MyProcessDialog(context);
        listView = (NoScrollListView) view.findViewById(R.id.listView);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Stores the layout's load-more footer in the widget's field so loadData can toggle it.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Holds the last pull-down time under key lastTime, read by onRefresh before it stores the
        // new time.
        sp = context.getSharedPreferences("lastRefreshTime", Activity.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        factoryGeneralShippedAdapter = new FactoryGeneralShippedAdapter(context);
        receiver = new OrderShippedFragmentReceiver();
        intentFilter = new IntentFilter();
        // The action is this class's full name; the receiver still ignores broadcasts whose name
        // extra is not "updata".
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.my.FactoryGeneralShippedFragment");
        // Senders must hold BaseApplication.BROADCAST_PERMISSION; the null handler makes onReceive
        // run on the main thread.
        context.registerReceiver(receiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }

    private void bindClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, OrdinaryDetailActivity.class);
                // Position i indexes orderData, the list last passed to the adapter; the order's
                // oid goes to the detail screen under key "id".
                intent.putExtra("id", orderData.get(i).getOid());
                startActivity(intent);

            }
        });
    }

    private void loadData() {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        // currentPage is set by the caller before each call: 1 for reloads, incremented for
        // load-more.
        params.add(new Parameter("page", currentPage));
        // Type "3" selects this list's orders; the processed list sends "1" to the same endpoint.
        params.add(new Parameter("type", "3"));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/business_common", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Stays false unless a code 200 response is applied; the check after the try block
                // uses it to undo a page advance.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject json = new JSONObject(resultJson);
                        int code = json.getInt("code");
                        json.getString("msg");
                        if (code == 200) {
                            JSONArray array = json.getJSONObject("data").getJSONArray("data");
                            // Page 1 discards earlier items so reload and broadcast replace the
                            // list; later pages append.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            } else {
                                orderData.clear();
                            }
                            lens = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                jsonArrays.put(array.get(i));
                            }
                            // Reparsing the whole accumulated array keeps orderData in page order:
                            // two full pages give 40 orders, and item 25 is the fifth order of
                            // page 2.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryCommonOrder.class);
                            }
                            // A short page ends paging: 7 items hide load-more and show tv_over,
                            // 20 items show load-more and hide tv_over.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryGeneralShippedAdapter.setData(orderData);
                            listView.setAdapter(factoryGeneralShippedAdapter);
                            factoryGeneralShippedAdapter.notifyDataSetChanged();
                            loaded = true;
                        } else if (code == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryCommonOrder.class);
                            }
                            factoryGeneralShippedAdapter.setData(orderData);
                            listView.setAdapter(factoryGeneralShippedAdapter);
                            factoryGeneralShippedAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // A failed load of page 3 returns currentPage to 2, so the next pull-up requests
                // page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                // Runs for every response, including empty bodies and JSON parse errors.
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Waits 2000 ms, reloads page 1 unless the Activity is finishing, and marks the refresh
        // finished right after calling loadData.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        // commit writes the preference synchronously before returning.
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A last page under 20 items ends load-more immediately with NO_MORE and sends no request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After 1000 ms advances currentPage and loads; the callback rolls it back if the load
            // fails.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, which registers a new receiver when the view is
        // created again.
        context.unregisterReceiver(receiver);
    }

    public class OrderShippedFragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets to page 1 and reloads only when the broadcast's name extra equals "updata";
            // other values are ignored.
            if ("updata".equals(intent.getExtras().getString("name"))) {
                currentPage = 1;
                loadData();
            }
        }
    }
}
