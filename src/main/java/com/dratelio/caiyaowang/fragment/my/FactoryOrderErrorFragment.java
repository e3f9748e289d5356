/*
 * Shows a pull-to-refresh, page-by-page list of after-sale records that the refund list service
 * returns for type 4 and shift 2, and renders them through FactoryAfterSaleListAdapter.
 * onCreateView builds the view through initView and then requests page 1. onRefresh resets
 * currentPage to 1 and onLoadMore raises it, and each then calls loadData, whose response callback
 * appends the new page to jsonArrays and re-parses the whole set. lens, the size of the last page
 * received, decides whether more pages are offered. initView must run before loadData, because the
 * callback uses the list, adapter and footer views it sets up.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryAfterSaleListAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryAftersaleBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryOrderErrorFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private LinearLayout frag_pro;
    private NoScrollListView listview1;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private BaseApplication application;
    private FactoryAfterSaleListAdapter factoryAfterSaleListAdapter;
    private BaseApplication baseApplication;
    private SharedPreferences sp;
    private String time_content = "";

    /**
     * Number of rows in a full page; a shorter page is taken as the last one.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Every raw row received since the last page-1 load, in arrival order, so after page 3 it
     * holds the rows of pages 1 to 3.
     */
    private JSONArray jsonArrays = new JSONArray();
    private List<FactoryAftersaleBean> orderData;
    /**
     * Row count of the most recent successful page; it starts at 0, so onLoadMore refuses to fetch
     * until a full page has arrived.
     */
    private int lens;
    private Activity context;
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getContext(), R.layout.factoryunchuliorder_fragment, null);
        initView();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        return view;
    }

    /**
     * Sends the token, type, shift and currentPage, so currentPage must already name the wanted
     * page when this is called.
     */
    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", baseApplication.getToken()));
        parameters.add(new Parameter("type", "4"));
        parameters.add(new Parameter("shift", "2"));
        parameters.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/business_refund_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int Id, String result, Exception error) {
                // Stays false unless the server answers code 200, so an empty result, any other
                // code or a JSON error undoes a load-more's page increment below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(result)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject jsonobject = jsonObject.getJSONObject("data");
                            JSONArray array = jsonobject.getJSONArray("data");
                            // A page-1 response starts the accumulation afresh; later pages keep
                            // jsonArrays and add to it.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<FactoryAftersaleBean>();
                            } else {
                                orderData.clear();
                            }
                            lens = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                jsonArrays.put(array.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                // orderData is rebuilt from all accumulated rows, not only this
                                // page, and the adapter always receives that full list.
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryAftersaleBean.class);
                            }
                            // Example: with pageSize 20, a page of 20 rows keeps the load-more
                            // footer, while 7 rows hides it and shows tv_over.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryAfterSaleListAdapter.setdata(orderData);
                            listview1.setAdapter(factoryAfterSaleListAdapter);
                            factoryAfterSaleListAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<FactoryAftersaleBean>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryAftersaleBean.class);
                            }
                            factoryAfterSaleListAdapter.setdata(orderData);
                            listview1.setAdapter(factoryAfterSaleListAdapter);
                            factoryAfterSaleListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Example: a load-more moves currentPage from 2 to 3; if page 3 fails, this
                // restores 2 so the next load-more asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
            }
        });
    }

    /**
     * Fetches the views, the handler, the preferences and the adapter, which loadData and both
     * refresh callbacks depend on.
     */
    private void initView() {
        context = getActivity();
        baseApplication = (BaseApplication) BaseApplication.getInstance();
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        listview1 = (NoScrollListView) view.findViewById(R.id.listView1);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // The footer is stored on the layout so that loadData can toggle its visibility.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // These preferences keep the time of the previous pull-down under the key lastTime.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        factoryAfterSaleListAdapter = new FactoryAfterSaleListAdapter(getActivity());
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the time saved by the previous refresh, or only the label on the first
        // refresh.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2 seconds, and only if the activity is still running, page 1 is requested and the
        // header is marked finished without waiting for the response.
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
        // The current time is saved right away, so the next pull-down shows this refresh's time.
        String lastTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lastTime", lastTime);
        edit.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // When the last page was short, or no page has arrived yet, load-more ends without a
        // request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After 1 second the page number is raised and the next page requested; the footer is
            // marked finished before the response arrives.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        currentPage = currentPage + 1;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
