/*
 * Shows a paged list of logistics records fetched from a remote endpoint for a chosen start and
 * end date, with pull-to-refresh and load-more paging. onCreateView builds the views, fires the
 * first request and wires the click handlers. loadData is the single fetch path, called again by
 * the query button, onRefresh and onLoadMore. Shared fields tie these together: currentPage picks
 * the page to request, jsonArrays accumulates the raw records received since page 1, and lens
 * holds the size of the last page, which decides whether more pages exist. The date pickers only
 * change start_time and end_time; nothing reloads until the query button is pressed.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MsgFactoryLogisticsOtherAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgFactoryLogisticsBean;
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

public class MsgFactoryLogisticsOtherFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout refresh_view1;
    private String time_content = "";
    /**
     * Size of a full page. A response with fewer rows than this is treated as the last page; the
     * value is only compared against and is never sent with the request.
     */
    private int pageSize = 50;
    /**
     * 1-based page number sent as "page". It is reset to 1 for a fresh query or refresh,
     * incremented by onLoadMore, and stepped back on an empty response so a failed load-more can
     * be retried.
     */
    private int currentPage = 1;
    /**
     * Row count of the most recent successful page. It starts at 0, so onLoadMore reports no more
     * data until a full page of 50 rows has arrived.
     */
    private int lens;
    private Handler mHandler;
    private SharedPreferences sp;
    private BaseApplication application;
    /**
     * Raw records of all pages loaded so far. The whole array is reparsed into beans after each
     * page, so the adapter always receives the full list.
     */
    private JSONArray jsonArrays = new JSONArray();
    private List<MsgFactoryLogisticsBean> orderData;
    private MsgFactoryLogisticsOtherAdapter msgFactoryLogisticsOtherAdapter;
    private TextView tv_over1;
    private NoScrollListView listview;
    private LinearLayout frag_pro;
    private Activity context;
    private View view;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_query;
    private Dialog dateDialog;
    /**
     * 1 while the start date is being picked and 2 for the end date; the single date-selected
     * callback reads it to decide which field to update.
     */
    private int time_type;
    private MyProcessDialog dialog;
    /**
     * Query range strings sent to the server. showDateDialog also parses them back to preselect
     * the picker.
     */
    private String start_time = "2018-08-01";
    private String end_time = "2018-09-01";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getContext(), R.layout.fragment_logistics_other, null);
        // Views must be looked up before loadData runs, because its callback writes into listview,
        // refresh_view1 and tv_over1 and dismisses the dialog created in initView.
        initView();
        loadData();
        bindClick();
        return view;
    }

    private void initView() {
        context = getActivity();
        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_query = view.findViewById(R.id.tv_query);
        dialog = new MyProcessDialog(context);
        // Shown here and dismissed at the end of every loadData callback, whatever the outcome.
        dialog.show();
        listview = (NoScrollListView) view.findViewById(R.id.listview1);
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        refresh_view1 = (PullToRefreshLayout) view.findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // The load-more footer is kept on the layout so loadData can hide or show it depending on
        // whether another page exists.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        this.tv_over1 = (TextView) view.findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Holds only the "lastTime" string, which onRefresh writes and shows in the header on the
        // next pull.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);// 获取和保持当前的时间
        application = (BaseApplication) BaseApplication.getInstance();

        msgFactoryLogisticsOtherAdapter = new MsgFactoryLogisticsOtherAdapter(context, frag_pro);
    }

    private void loadData() {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("page", currentPage));
        list.add(new Parameter("start_time", start_time));
        list.add(new Parameter("end_time", end_time));
        list.add(new Parameter("type", "1"));
        HttpManager.getInstance().get(list, "http://api.shop.example:81/api/express_data_manage", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int i, String s, Exception e) {
                if (!StringUtil.isEmpty(s)) {
                    try {
                        JSONObject jso = new JSONObject(s);
                        int res = jso.getInt("code");
                        jso.getString("msg");
                        if (res == 200) {
                            JSONArray data = jso.getJSONObject("data").getJSONArray("data");
                            // Page 1 starts a new list; later pages append their rows to
                            // jsonArrays.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            } else {
                                orderData.clear();
                            }
                            lens = data.length();
                            // Example: a page of 50 rows followed by a page of 12 leaves 62
                            // entries in jsonArrays, and orderData becomes those 62 parsed beans.
                            for (int j = 0; j < data.length(); j++) {
                                jsonArrays.put(data.get(j));
                            }
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryLogisticsBean.class);
                            }
                            // A short page marks the end. For example, lens 12 < 50 hides the
                            // footer and shows tv_over1, while exactly 50 rows keep the footer
                            // visible for another load.
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            msgFactoryLogisticsOtherAdapter.setData(orderData);
                            // The adapter is set again and the list height is recomputed from its
                            // children after every load, so the list is sized to all of its
                            // current rows.
                            listview.setAdapter(msgFactoryLogisticsOtherAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgFactoryLogisticsOtherAdapter.notifyDataSetChanged();
                        } else if (res == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryLogisticsBean.class);
                            }
                            msgFactoryLogisticsOtherAdapter.setData(orderData);
                            listview.setAdapter(msgFactoryLogisticsOtherAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgFactoryLogisticsOtherAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty body undoes the increment made by onLoadMore, so the next load-more
                    // asks for the same page again.
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                    if (currentPage > 1) {
                        currentPage--;
                    }
                }
                // Reached on every path, including errors, so the progress dialog never stays
                // open.
                dialog.dismiss();
            }
        });
    }

    private void bindClick() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time_type = 1;
                // The current start date is split into year, month and day to preselect the
                // picker.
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
                // A query restarts at page 1, so rows from the previous range are discarded rather
                // than appended.
                dialog.show();
                currentPage = 1;
                loadData();
            }
        });
    }

    private void showDateDialog(List<Integer> list) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] values) {
                if (time_type == 1) {
                    // Month and day are zero-padded to two digits, so month 3 becomes "03" while
                    // 12 stays "12".
                    start_time = values[0] + "-" + (values[1] > 9 ? values[1] : "0" + values[1]) + "-" + (values[2] > 9 ? values[2] : "0" + values[2]);
                    tv_start_time.setText(start_time);
                } else if (time_type == 2) {
                    end_time = values[0] + "-" + (values[1] > 9 ? values[1] : "0" + values[1]) + "-" + (values[2] > 9 ? values[2] : "0" + values[2]);
                    tv_end_time.setText(end_time);
                }
            }

            @Override
            public void onCancel() {
                //do nothing
            }
        }).setSelectYear(list.get(0) - 1).setSelectMonth(list.get(1) - 1).setSelectDay(list.get(2) - 1);
        // The picker is capped at today's year, month and day.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = this.getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // The reload is delayed 2 seconds and skipped if the activity is finishing. refreshFinish
        // is called right after loadData is invoked, not when its response arrives.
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

        // 保持当前刷新时间，下次直接显示
        String getTimeNow = DateFormatUtils.getCurrentTimeTwo();
        // The save happens on every pull, even if the delayed reload is later skipped.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", getTimeNow);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A last page shorter than pageSize, or no successful load yet, means no request is made.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After 1 second the next page is requested. Because currentPage is then above 1,
            // loadData appends the new rows instead of replacing them.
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
