/*
 * Shows a pull-to-refresh list of orders fetched page by page from the business_common endpoint
 * with type "1". onCreateView builds the views, the handler, the preference store, the adapter and
 * the dialog. onResume and pull-down reset currentPage to 1 before calling loadData, while pull-up
 * increments it first. After each code 200 response, loadData appends the page's raw JSON items to
 * jsonArrays, reparses the whole array into orderData and hands it to the adapter, so the list
 * holds every page loaded since the last reload. lens, the size of the last page, decides whether
 * more pages can be requested.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryGeneralProcessedAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryCommonOrder;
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

public class FactoryGeneralProcessedFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Host Activity saved in onAttach; initView and the delayed callbacks read it, so it must be
     * set before onCreateView runs.
     */
    private Activity context;
    private View view;
    private String time_content = "";
    private FactoryGeneralProcessedAdapter factoryGeneralProcessedAdapter;
    private ListView listview;
    private LinearLayout frag_pro;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private Handler mHandler;
    private SharedPreferences sp;
    private MyProcessDialog dialog;

    /**
     * Item count of the most recently received page; below pageSize it hides load-more and makes
     * onLoadMore report NO_MORE. It starts at 0, so a pull-up before any response reports NO_MORE.
     */
    private int lens;

    private List<FactoryCommonOrder> orderData;

    /**
     * Only compared with lens and never sent with the request, so the end-of-list check holds only
     * while a full server page has 20 items.
     */
    private int pageSize = 20;// 网络请求每页的条数
    private int currentPage = 1;// 网络请求数据的页码
    /**
     * Raw items of all pages received since the last page-1 load; reset on page 1 and extended by
     * each later page.
     */
    private JSONArray jsonArrays = new JSONArray();
    private BaseApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_order_processed, container, false);
        initView();
        onBindClick();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取最新数据
        currentPage = 1;
        loadData();
        // New rows reach the adapter inside loadData's callback; this call refreshes whatever the
        // adapter already holds.
        factoryGeneralProcessedAdapter.notifyDataSetChanged();
    }

    private void initView() {
        application = (BaseApplication) BaseApplication.getInstance();
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        listview = (ListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Stores the layout's load-more footer in the widget's field so loadData can show or hide
        // it.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Keeps the last pull-down time under key lastTime; onRefresh reads it for the header
        // before overwriting it.
        sp = context.getSharedPreferences("lastRefreshTime", Activity.MODE_PRIVATE);
        factoryGeneralProcessedAdapter = new FactoryGeneralProcessedAdapter(context);
        dialog = new MyProcessDialog(context);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * 网络加载数据
     */
    private void loadData() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("token", application.getToken()));
        // currentPage is set by the caller beforehand: 1 for a reload, incremented for load-more.
        params.add(new Parameter("page", currentPage));
        params.add(new Parameter("type", "1"));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/business_common", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Stays false unless a code 200 response is applied; the check at the end uses it
                // to undo a page advance.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject json = new JSONObject(resultJson);
                        int code = json.getInt("code");
                        json.getString("msg");
                        if (code == 200) {
                            JSONArray array = json.getJSONObject("data").getJSONArray("data");
                            // Page 1 drops all earlier items; later pages keep jsonArrays and add
                            // to it.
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
                            // The whole accumulated array is reparsed, so orderData holds all
                            // pages in order: after two full pages jsonArrays has 40 items and the
                            // adapter gets 40 orders.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryCommonOrder.class);
                            }
                            // A short page marks the end: a page of 7 hides load-more and shows
                            // tv_over, while a full page of 20 shows load-more and hides tv_over.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryGeneralProcessedAdapter.setData(orderData);
                            listview.setAdapter(factoryGeneralProcessedAdapter);
                            // Recomputes the list's height from the rows of the newly set data,
                            // after the adapter is attached.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryGeneralProcessedAdapter.notifyDataSetChanged();
                            loaded = true;
                        } else if (code == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryCommonOrder.class);
                            }
                            factoryGeneralProcessedAdapter.setData(orderData);
                            listview.setAdapter(factoryGeneralProcessedAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryGeneralProcessedAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // If page 3 was requested and the response was empty, unparsable or not code 200,
                // currentPage returns to 2, so the next pull-up asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                // Reached on every response path, including a JSON parse failure.
                dialog.dismiss();
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void onBindClick() {

    }


    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Waits 2000 ms before reloading page 1, then marks the refresh finished right after
        // calling loadData.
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
        // If the last page had fewer than 20 items, ends load-more at once without a request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After 1000 ms advances to the next page; if that load fails, loadData's callback
            // rolls currentPage back.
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
}
