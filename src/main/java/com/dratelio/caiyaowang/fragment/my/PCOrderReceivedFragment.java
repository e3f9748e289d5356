/*
 * Shows a paged list of orders requested with type "3", with pull-to-refresh, load-more and a tap
 * that opens an order's detail screen. loadData posts the token, type and currentPage. Its
 * callback appends each returned page to jsonArrays and rebuilds orderData from the whole
 * accumulation, which both the adapter and the click handler index. currentPage, lens and
 * jsonArrays are shared paging state: refresh resets it to page 1, load-more advances it, and a
 * failed load steps it back.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.Intent;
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
import com.dratelio.caiyaowang.adapter.PCOrderReceivedAdapter;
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

public class PCOrderReceivedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private Activity context;

    private ListView listview1;
    private PullToRefreshLayout refresh_view1;

    private BaseApplication application;

    /**
     * Holds every item loaded since the last page-1 load; it is the same list given to the
     * adapter, so row positions index into it directly.
     */
    private List<PCOrderBean> orderData;
    private PCOrderReceivedAdapter pcOrderReceivedAdapter;

    private Handler mHandler;
    private SharedPreferences sp;
    private String time_content = "";

    private MyProcessDialog dialog;

    private TextView tv_over1;

    /**
     * Eight items is the full-page threshold. It is only compared with a page's item count and is
     * not sent to the server.
     */
    private int pageSize = 8;
    private int currentPage = 1;
    /**
     * Item count of the latest 200 page. It is 0 at first, so a load-more before any data arrives
     * reports no more pages.
     */
    private int lens;
    /**
     * Raw items of all loaded pages in order; it is reset on page-1 responses and on code 501.
     */
    private JSONArray jsonArrays = new JSONArray();

    /**
     * Builds the views before the first request so that the callback finds the list, footer and
     * adapter already created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pcorder_received, container, false);
        initView();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        bindClick();

        return view;
    }

    /**
     * Stores the activity used by initView, the detail Intent and the delayed isFinishing checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        dialog = new MyProcessDialog(context);
        listview1 = (ListView) view.findViewById(R.id.listview1);
        refresh_view1 = (PullToRefreshLayout) view.findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // This is the footer that loadData hides after a short page and shows after a full one.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) view.findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();

        pcOrderReceivedAdapter = new PCOrderReceivedAdapter(context);

    }

    /**
     * Tapping a row opens OrdinaryDetailActivity with that order's id under the "id" extra; row 2
     * maps to orderData.get(2).
     */
    private void bindClick() {
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent i = new Intent(context, OrdinaryDetailActivity.class);
                i.putExtra("id", orderData.get(position).getId());
                startActivity(i);
            }
        });
    }

    /**
     * On code 200 merges the page into the list; on 501 empties the list and shows the end marker.
     * With pageSize 8, page 1 returning 8 items shows the footer, and page 2 returning 3 leaves 11
     * items, lens 3 and the end marker.
     */
    private void loadData() {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("type", "3"));
        parameters.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/order/commonlist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int loadwhat, String result, Exception error) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject jObject = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jObject.getJSONArray("data");
                            // Marked loaded only after both data levels were read, so a 200 body
                            // lacking them still rolls the page back below.
                            loaded = true;

                            // Page 1 starts a new accumulation; later pages keep jsonArrays and
                            // only empty orderData, which is rebuilt below.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<PCOrderBean>();
                            } else {
                                orderData.clear();
                            }
                            lens = jsonArray.length();

                            for (int i = 0; i < jsonArray.length(); i++) {// 数组合并
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // Parsing is skipped for an empty accumulation, which leaves orderData
                            // as the empty list.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
                            }

                            // A page shorter than pageSize is taken as the last one; onLoadMore
                            // checks the same lens.
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            pcOrderReceivedAdapter.setData(orderData);
                            listview1.setAdapter(pcOrderReceivedAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            pcOrderReceivedAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<PCOrderBean>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
                            }
                            pcOrderReceivedAdapter.setData(orderData);
                            listview1.setAdapter(pcOrderReceivedAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            pcOrderReceivedAdapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Without a handled 200 response the requested page is undone: a failure at page 4
                // leaves 3, so the next load-more asks for page 4 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The header shows the time saved by the previous refresh, and the current time is stored
     * immediately for the next one. After 2 seconds page 1 is reloaded and success is reported
     * before the response arrives, unless the activity is finishing.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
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
        String sysTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", sysTime);
        editor.commit();
    }

    /**
     * Answers NO_MORE when the last page held fewer than 8 items or nothing has loaded yet.
     * Otherwise, after 1 second, it advances currentPage, loads it and reports success without
     * waiting for the response.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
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
