/*
 * Shows a paged, pull-to-refresh list of bargain records requested with type "3". The list reloads
 * from page 1 whenever the fragment resumes or a matching broadcast arrives. onAttach stores the
 * activity, which initView then uses to register the receiver, build the dialog and preferences,
 * and create the adapter; onDestroy unregisters the receiver. loadData keeps every fetched page in
 * jsonArrays and re-parses the whole array into orderData for the adapter. lens, the latest page
 * size, drives the footer and onLoadMore. Every entry point shares currentPage, and it is stepped
 * back when a later page fails.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryMyBargainFinishAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryMyBargainBean;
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
 * 工厂完成还价
 */
public class FactoryMyBargainFinishFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private BaseApplication application;
    private LinearLayout frag_pro;
    //代办
    private ListView listview;
    private PullToRefreshLayout refresh_view;
    private FactoryMyBargainFinishAdapter factoryMyBargainFinishAdapter;//代办
    private SharedPreferences sp;
    private String time_content = "";
    /**
     * Pages shorter than this are taken as the end of the list.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Size of the most recent successful page; onLoadMore compares it with pageSize.
     */
    private int lens;
    /**
     * Accumulated rows of every page loaded since the last page-1 reply.
     */
    private JSONArray jsonArrays = new JSONArray();
    private Handler mHandler;
    private List<FactoryMyBargainBean> orderData;
    private MyProcessDialog dialog;
    /**
     * Set in onAttach, which runs before onCreateView, so initView can use it to register the
     * receiver.
     */
    private Activity context;
    private TextView tv_over;
    /**
     * Created and registered once; the null check in initView prevents a second registration when
     * the view is rebuilt.
     */
    private MyBoradCaseReceiver myBoradCaseReceiver;
    private IntentFilter intentFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching, so the layout parameters come from the
        // container.
        view = inflater.inflate(R.layout.fragment_mybargain_finish, container, false);
        //findViewById
        initView();
        //process data
        loadData();
        //bindClick
        bindClick();



        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts from page 1. On first display, this comes after the page-1 request
        // already made in onCreateView, so two requests go out.
        currentPage = 1;
        loadData();
        // Runs on the data the adapter already holds; loadData's callback notifies again once the
        // reply is handled.
        factoryMyBargainFinishAdapter.notifyDataSetChanged();
    }

    //service adapter init
    private void initView() {
        if (myBoradCaseReceiver == null) {
            myBoradCaseReceiver = new MyBoradCaseReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("FactoryBargainingPopwindow");
            // Listens for the "FactoryBargainingPopwindow" action, and only senders holding
            // BaseApplication.BROADCAST_PERMISSION can deliver to it.
            context.registerReceiver(myBoradCaseReceiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
        }
        dialog = new MyProcessDialog(context);
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);//绑定填充布局ID
        //接操作的listview
        listview = (ListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);//底部的布局
        tv_over = (TextView) view.findViewById(R.id.tv_over);//没有更多数据
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Uses the same "lastRefreshTime" file and "lastTime" key as the help list, so both
        // headers show the latest refresh from either screen.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);//获取最后刷新时间
        application = (BaseApplication) BaseApplication.getInstance();
        // 初始化适配器
        factoryMyBargainFinishAdapter = new FactoryMyBargainFinishAdapter(context, frag_pro);
    }

    /**
     * Sends token, currentPage and type "3". On code 200 it appends the page and re-parses all
     * rows. On 501 it clears the list. Any other outcome keeps the current list and undoes a
     * load-more step.
     */
    private void loadData() {
        List<Parameter> pro = new ArrayList<Parameter>();
        pro.add(new Parameter("token", application.getToken()));
        pro.add(new Parameter("page", currentPage));
        pro.add(new Parameter("type", "3"));
        HttpManager.getInstance().post(pro, "http://api.shop.example:81/api/order_bargain_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int what, String response, Exception error) {
// Set only by a 200 reply; it decides whether currentPage is rolled back at the end.
boolean loaded = false;

                if (!StringUtil.isEmpty(response)) {
                    JSONObject js = null;
                    JSONArray jsonarray;
                    try {
                        js = new JSONObject(response);
                        int code = js.getInt("code");
                        js.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            jsonarray = js.getJSONObject("data").getJSONArray("data");
                            // A page-1 reply discards earlier pages, so a refresh or broadcast
                            // reload never shows stale rows.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();

                            } else {
                                orderData.clear();
                            }

                            lens = jsonarray.length();
                            for (int jj = 0; jj < jsonarray.length(); jj++) {
                                jsonArrays.put(jsonarray.get(jj));
                            }
                            //处理view显示
                            if (jsonArrays.length() > 0) {
                                // After pages of 20 and 20 rows, this yields 40 items; the adapter
                                // always gets the full list, not just the new page.
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryMyBargainBean.class);
                            }
                            //处理更多数据
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            //设置adapter
                            factoryMyBargainFinishAdapter.setData(orderData);
                            listview.setAdapter(factoryMyBargainFinishAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryMyBargainFinishAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            // Code 501 is handled as an empty result: rows are cleared and the
                            // footer is hidden.
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryMyBargainBean.class);
                            }
                            //设置adapter
                            factoryMyBargainFinishAdapter.setData(orderData);
                            listview.setAdapter(factoryMyBargainFinishAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryMyBargainFinishAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // For example, a failed page 2 returns currentPage to 1, so the next load-more
                // asks for page 2 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });

    }

    private void bindClick() {


    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Bound to the looper of the thread calling onRefresh; the reload fires 2 s later.
        Handler handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Does nothing if the activity is finishing by the time the delay ends.
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    // Marks the refresh as succeeded as soon as loadData has been called, without
                    // waiting for its reply.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        };
        handle.sendEmptyMessageDelayed(0, 2000);
        SharedPreferences.Editor editor = sp.edit();
        String current_time = DateFormatUtils.getCurrentTimeTwo();
        editor.putString("lastTime", current_time);
        // The saved time is shown in the header on the next pull.
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // When the last page came back short, the footer is closed as NO_MORE and no request is
        // made.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // Advanced before the request; loadData rolls it back if this page fails.
                        currentPage = currentPage + 1;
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
        // Kept as the Activity for the isFinishing checks and for receiver registration.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Reloads from page 1 when the intent's "name" extra equals "updata"; any other value is
     * ignored.
     */
    public class MyBoradCaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("name");
            if (name.equals("updata")) {
                currentPage = 1;
                loadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
      // Matches the registration in initView. The receiver survives view rebuilds and is removed
      // only when the fragment is destroyed.
      context.unregisterReceiver(myBoradCaseReceiver);
    }
}
