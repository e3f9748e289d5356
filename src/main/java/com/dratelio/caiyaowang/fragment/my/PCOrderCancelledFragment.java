/*
 * Fetches a paged order list from the order list endpoint with type "4" and shows it in a
 * pull-to-refresh ListView; tapping a row opens OrdinaryDetailActivity for that order.
 * onCreateView builds the views, registers a broadcast receiver and requests page 1. Pull-down,
 * load-more and a matching broadcast each reset or advance currentPage and call loadData again.
 * Each page's raw items are appended to jsonArrays and the whole array is re-parsed into
 * orderData, so a successful response gives the adapter every page loaded since the last page-1
 * reset. lens, the size of the last successful page, decides whether more pages may be requested.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.adapter.PCOrderCancelAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.PCOrderBean;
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
 * @Description 普通订单二级标签已关闭正面fragment
 */

public class PCOrderCancelledFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    /**
     * Host activity saved in onAttach; used as the Context for the dialog, preferences, adapter
     * and receiver, and checked with isFinishing before delayed reloads.
     */
    private Activity context;
    private ListView listview1;
    private MyProcessDialog dialog;
    private TextView tv_over1;
    private PullToRefreshLayout refresh_view1;
    private Handler mHandler;
    private SharedPreferences sp;
    private String time_content = "";
    /**
     * Not sent with the request; only compared with lens to tell a full page, after which more may
     * follow, from a short last page.
     */
    private int pageSize = 20;// 一页请求的数据量
    /**
     * Item count of the last page answered with code 200; it is 0 until then, so load-more reports
     * no more data before the first successful load.
     */
    private int lens; //实际请求数据量
    private int currentPage = 1; //当前页数
    /**
     * Raw items of every page loaded since the last page-1 reset, in arrival order; re-parsed in
     * full into orderData after each page.
     */
    private JSONArray jsonArrays = new JSONArray();
    private BaseApplication application;
    /**
     * Null until the first response with code 200 or 501; row clicks index into it by position.
     */
    private List<PCOrderBean> orderData;
    private PCOrderCancelAdapter pcOrderCancelAdapter;//已关闭订单适配器
    private OrderFinishFragmentReceiver orderFinishFragmentReceiver;
    private IntentFilter intentFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pcorder_cancel, container, false);
        initView();
        // Reset because the fragment's fields can outlive a destroyed view and still hold a later
        // page, while the new view starts with an empty list.
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        bindClick();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * @Description 初始化控件
     */
    private void initView() {
        dialog = new MyProcessDialog(context);
        listview1 = (ListView) view.findViewById(R.id.listview1);
        refresh_view1 = (PullToRefreshLayout) view
                .findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(PCOrderCancelledFragment.this);
        // The layout's load-more footer is stored on the refresh layout so loadData can hide it
        // when a page comes back short.
        refresh_view1.loadmoreView = refresh_view1
                .findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) view.findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime",
                Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();//获取全局Application
        pcOrderCancelAdapter = new PCOrderCancelAdapter(context);
        // initView runs on every onCreateView, so the receiver from an earlier view is
        // unregistered before a new one is made, leaving one registered at a time.
        if (orderFinishFragmentReceiver != null) {
            context.unregisterReceiver(orderFinishFragmentReceiver);
        }
        orderFinishFragmentReceiver = new OrderFinishFragmentReceiver();
        intentFilter = new IntentFilter();
        // Only broadcasts with this action, from senders holding
        // BaseApplication.BROADCAST_PERMISSION, reach the receiver registered below.
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.PCOrderFinishFragment");
        // 注册广播
        context.registerReceiver(orderFinishFragmentReceiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }

    //点击事件处理
    private void bindClick() {
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, OrdinaryDetailActivity.class);
                // position maps straight into orderData because the adapter was handed that same
                // list in loadData.
                intent.putExtra("id", orderData.get(position).getId());//页面传值
                startActivity(intent);//开始跳转
            }
        });
    }

    /**
     * @Description 初始化第一次进入加载数据
     */
    private void loadData() {
        List<Parameter> params = new ArrayList<>();
        //put参数
        params.add(new Parameter("token", application.getToken()));
        // The only paging value sent is currentPage; no page size is included.
        params.add(new Parameter("page", currentPage));
        params.add(new Parameter("type", "4"));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order/commonlist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception error) {
                // Set only for code 200; any other code, an empty result or a JSONException leaves
                // it false, so a page advance is undone below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // The value is unused, but getString throws JSONException when "msg" is
                        // absent, so such a response is dropped like malformed JSON.
                        jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jsonObject2.getJSONArray("data");
                            // Page 1 (first load, refresh or broadcast) starts a new accumulation;
                            // later pages keep jsonArrays so their items are appended to earlier
                            // ones.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            } else {
                                orderData.clear();
                            }
                            // Example: pages of 20 and then 7 items leave 27 entries in jsonArrays
                            // and lens at 7, so the footer hides, the end text shows and
                            // onLoadMore stops requesting.
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(
                                        jsonArrays.toString(), PCOrderBean.class);
                            }
                            // 这里没有满一页，就隐藏footerView
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView
                                        .setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView
                                        .setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            pcOrderCancelAdapter.setData(orderData);
                            listview1.setAdapter(pcOrderCancelAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(
                                    listview1
                            );
                            pcOrderCancelAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView
                                    .setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
                            }
                            pcOrderCancelAdapter.setData(orderData);
                            listview1.setAdapter(pcOrderCancelAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            pcOrderCancelAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Undoes the currentPage++ from onLoadMore when that page did not load, so the
                // next load-more asks for the same page; page 1 is never decremented.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }

    // 下拉刷新的回调方法
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 显示最后刷新的时间
        time_content = getResources().getString(
                R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        // The label shows the time saved by the previous pull, because this pull's time is written
        // only further down.
        pullToRefreshLayout.setRefreshTime(time_content);
        // This Handler is bound to the calling thread's Looper; the page-1 reload runs 2000 ms
        // later and is skipped if the activity is finishing by then.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    // 重置当前页
                    currentPage = 1;
                    loadData();
                    // SUCCEED is reported right after loadData returns, whatever the request's
                    // outcome.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);


        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();//方法获取当前时间
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lastTime", currentTimeTwo);//保存数据
        // commit writes synchronously, so the new time is stored before the method returns.
        edit.commit();//提交数据
    }

    // 加载下一页的回调方法
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Judged from the last successful page: a short page means nothing more exists, so no
        // request is made.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // Advanced before the request; loadData's callback steps it back if the
                        // page fails.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }


    /**
     * 广播接收器
     *
     * @Description 接收广播
     */
    public class OrderFinishFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an extra "name" equal to "updata" triggers a reload from page 1; other values
            // are ignored.
            String name = intent.getExtras().getString("name");
            if ("updata".equals(name)) {
                currentPage = 1;
                loadData();
            }
        }
    }

    // 结束广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initView; it stays registered across view rebuilds until
        // the fragment itself is destroyed.
        if (orderFinishFragmentReceiver != null) {
            context.unregisterReceiver(orderFinishFragmentReceiver);
        }
    }
}
