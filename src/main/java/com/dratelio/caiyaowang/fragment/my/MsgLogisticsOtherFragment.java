/*
 * Shows the member's logistics messages for a chosen date range in a pull-to-refresh list, fetched
 * one page at a time over HTTP. onCreateView wires the views, requests page 1 and attaches the
 * click handlers. Refresh, load-more and the query button each set currentPage and call loadData,
 * whose callback rebuilds the list. Every page received since the last page-1 load is kept in
 * jsonArrays, so each response appends to it and the adapter gets the whole accumulated list. The
 * date pickers only change start_time and end_time, which are sent with the next request.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.app.Dialog;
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
import com.dratelio.caiyaowang.adapter.MsgOtherLogisticsAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgLogisticsBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;
import com.dratelio.caiyaowang.widget.datepicker.DatePickerDialog;
import com.dratelio.caiyaowang.widget.datepicker.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其它物流消息
 */
public class MsgLogisticsOtherFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private View view;
    private Activity context;
    private BaseApplication application;

    private NoScrollListView listview;
    private TextView tv_start_time, tv_end_time, tv_query;

    private List<MsgLogisticsBean> orderData;
    private MsgOtherLogisticsAdapter msgOtherLogisticsAdapter;

    private MyProcessDialog dialog;
    private Dialog dateDialog;
    /**
     * Set by the click handlers before the picker opens: 1 means the chosen date goes to
     * start_time, 2 to end_time.
     */
    private int time_type;
    private String time_content = "";
    // 刷新视图
    private PullToRefreshLayout refresh_view;
    // 每页显示50条数据
    private int pageSize = 50;
    // 当前页
    private int currentPage = 1;
    private Handler mHandler;
    // 存取最后刷新时间
    private SharedPreferences sp;
    private LinearLayout frag_pro;

    private TextView tv_over;

    /**
     * Item count of the most recent page. It is compared with pageSize, which is never sent to the
     * server, to decide whether another page may exist.
     */
    private int lens;
    /**
     * Raw items of all pages loaded since the last page-1 response; orderData is re-parsed from
     * the whole array on each response.
     */
    private JSONArray jsonArrays = new JSONArray();

    /**
     * Sent unchanged as a request parameter and parsed by DateUtil.getDateForString to seed the
     * picker, so it must keep the year-MM-dd form the picker writes.
     */
    private String start_time = "2018-08-01";
    private String end_time = "2018-09-01";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_otherlogistics, container, false);
        initView();
        // Must follow initView, because loadData and its callback use application, dialog,
        // listview, refresh_view and tv_over.
        loadData();
        bindClick();
        return view;
    }

    private void initView() {
        context = getActivity();
        application = (BaseApplication) BaseApplication.getInstance();

        listview = (NoScrollListView) view.findViewById(R.id.listView);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_query = (TextView) view.findViewById(R.id.tv_query);

        dialog = new MyProcessDialog(context);
        // The loadData callback dismisses this dialog once the first response arrives.
        dialog.show();
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        // This reassigns listview, so the list that loadData binds is R.id.slistview, not the
        // R.id.listView found above.
        listview = (NoScrollListView) view.findViewById(R.id.slistview);
        // 刷新视图
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);

        tv_over = (TextView) view.findViewById(R.id.tv_over);
        // The end-of-list text stays visible until the first response decides between it and the
        // load-more view.
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Holds the lastTime entry that onRefresh reads and rewrites.
        sp = context.getSharedPreferences("lastRefreshTime",
                Context.MODE_PRIVATE);

        application = (BaseApplication) BaseApplication.getInstance();
        msgOtherLogisticsAdapter = new MsgOtherLogisticsAdapter(context);
    }

    /**
     * 请求数据
     */
    private void loadData() {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("page", currentPage));

        parameters.add(new Parameter("start_time", start_time));
        parameters.add(new Parameter("end_time", end_time));
        parameters.add(new Parameter("type", "1"));
        // Requests one page for the current range; type is always "1" here.
        HttpManager.getInstance().get(parameters, "http://api.shop.example:81/api/express_data_member", 0, new OnHttpResponseListener() {
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
// Set only for code 200, so any other code, an empty body or a parse error counts as a failed load
// for the page rollback below.
boolean loaded = false;

                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject json = new JSONObject(resultJson);
                        int code = json.getInt("code");
                        // The value is discarded, but getString throws JSONException when msg is
                        // missing, which skips all list handling.
                        json.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("data");

                            // Page 1 starts a new accumulation. Later pages keep jsonArrays and
                            // only clear orderData, which is re-parsed from it below.
                            if (currentPage <=1 ) {// 当前页，默认从1开始
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<MsgLogisticsBean>();
                            }else {
                                orderData.clear();
                            }

                            // lens is this page's size, while jsonArrays grows by it. For example,
                            // pages of 50 and then 20 items leave lens 20 and 70 items shown.
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }


                            // With nothing accumulated, orderData stays the empty list created or
                            // cleared above.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(
                                        jsonArrays.toString(), MsgLogisticsBean.class);
                            }

                            // A full page of 50 keeps load-more available; 12 items hide it and
                            // show the end text.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            msgOtherLogisticsAdapter.setData(orderData);
                            // The adapter is set again on every response, and the list height is
                            // then recomputed from its children.
                            listview.setAdapter(msgOtherLogisticsAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgOtherLogisticsAdapter.notifyDataSetChanged();

                        } else if (code == 501) {
                            // Code 501 resets both collections and shows an empty list with the
                            // end text.
                            orderData = new ArrayList<>();
                            jsonArrays= new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(
                                        jsonArrays.toString(), MsgLogisticsBean.class);
                            }

                            msgOtherLogisticsAdapter.setData(orderData);
                            listview.setAdapter(msgOtherLogisticsAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgOtherLogisticsAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rolls back the increment made by onLoadMore. If page 3 fails, currentPage
                // returns to 2, so the next load-more asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Reached on every response, since JSONException is caught above.
                dialog.dismiss();
            }
        });

    }


    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = getResources().getString(
                R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2 seconds it reloads page 1 and then reports success at once, without waiting for
        // the request to return.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Skips the reload when the activity is finishing by the time the delayed message
                // runs.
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
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A page shorter than pageSize means the last response was the final page, so no request
        // is made.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 上拉加载操作
                    if (!context.isFinishing()) {
                        // Incremented before the request; loadData's callback decrements it again
                        // if the load fails.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout
                                .loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }



    /**
     * 绑定事件
     */
    private void bindClick() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time_type = 1;
                showDateDialog(DateUtil.getDateForString(start_time));
            }
        });

        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time_type = 2;
                showDateDialog(DateUtil.getDateForString(end_time));
            }
        });

        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the progress dialog, which the loadData callback dismisses.
                dialog.show();
                // 新的查询从第一页开始
                currentPage = 1;
                loadData();
            }
        });
    }

    /**
     * 选择日期
     */
    private void showDateDialog(List<Integer> date) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                if (time_type == 1) {
                    // Month and day below 10 get a leading zero, so month 3 and day 12 give
                    // year-03-12.
                    start_time = date[0] + "-" + (date[1] > 9 ? date[1] : ("0" + date[1])) + "-" + (date[2] > 9 ? date[2] : ("0" + date[2]));
                    tv_start_time.setText(start_time);
                } else if (time_type == 2) {
                    end_time = date[0] + "-" + (date[1] > 9 ? date[1] : ("0" + date[1])) + "-" + (date[2] > 9 ? date[2] : ("0" + date[2]));
                    tv_end_time.setText(end_time);
                }
            }

            @Override
            public void onCancel() {

            }
        }).setSelectYear(date.get(0) - 1).setSelectMonth(date.get(1) - 1).setSelectDay(date.get(2) - 1);
        // Caps the picker at today's year, month and day; today is parsed once for each limit.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        // Keeps only the most recently opened picker dialog.
        dateDialog = builder.create();
        dateDialog.show();
    }
}
