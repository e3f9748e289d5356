/*
 * Shows a paged list of trading records fetched from the server, filtered by a start and end date
 * that the user picks. onCreateView builds the views, requests page 1 and wires the date and query
 * buttons. Pull-to-refresh, load-more and the query button each reset or advance currentPage and
 * then call loadData again. loadData appends each successful page's raw JSON items to jsonArrays
 * and reparses the whole accumulated array, so the adapter always receives every row loaded since
 * the last reset. The fields lens, currentPage, jsonArrays, start_time and end_time are shared
 * between the callbacks and the request builder.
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
import com.dratelio.caiyaowang.adapter.MsgTradingAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.TradingRecordBean;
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
 * Implements the refresh listener itself, so the layout's pull-down and pull-up gestures arrive in
 * onRefresh and onLoadMore.
 */
public class MsgTradingOtherFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
    private Activity context;
    private Dialog dateDialog;
    private int time_type; // 1.开始时间 2.结束时间
    private NoScrollListView listview;
    private MsgTradingAdapter msgTradingAdapter;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private Handler mHandler;
    private SharedPreferences sp;
    private BaseApplication application;
    /**
     * Header text rebuilt on each refresh from the stored last-refresh time.
     */
    private String time_content = "";
    private List<TradingRecordBean> orderData;
    private View view;
    private TextView tv_start_time,tv_end_time,tv_query;
    private LinearLayout frag_pro;
    /**
     * lens is the item count of the last successful page, and a value below pageSize means the
     * server has no further pages; the footer toggle and onLoadMore both test this. currentPage is
     * one-based and is rolled back when a request fails.
     */
    private int lens,pageSize = 50,currentPage = 1;
    /**
     * Raw items from every page loaded since the last reset to page 1, kept so that a new page can
     * be appended and the whole list reparsed.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MyProcessDialog dialog;
    /**
     * Query bounds in year-month-day form; they are sent as request parameters and parsed back by
     * DateUtil.getDateForString to seed the picker.
     */
    private String start_time = "2018-08-01", end_time = "2018-09-01";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_msg_other_trading, container, false);
        // initView must run first because loadData and bindClick use the views, adapter and
        // application it assigns; the progress dialog it shows is closed by the loadData callback.
        initView();
        loadData();
        bindClick();
        return view;
    }


    private void initView(){
        context = getActivity();
        application = (BaseApplication) BaseApplication.getInstance();
        listview = (NoScrollListView) view.findViewById(R.id.listView);
        dialog = new MyProcessDialog(context);
        // Shown for the first load; the loadData callback dismisses it whatever the response is.
        dialog.show();
        frag_pro = view.findViewById(R.id.frag_pro);
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // The footer view is handed to the layout so that loadData can show or hide it according
        // to whether more pages exist.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        // Starts as the end-of-list marker until the first response decides otherwise.
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Holds the lastTime value that onRefresh writes and reads back for the refresh header.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        msgTradingAdapter = new MsgTradingAdapter(context);

        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_query = view.findViewById(R.id.tv_query);

    }


    /**
     * Requests currentPage with the current date range; the callback replaces the list on page 1
     * and appends on later pages. Example: after pages 1 and 2 of 50 items each, jsonArrays holds
     * 100 items and the adapter receives all 100.
     */
    private void loadData(){
            List<Parameter> list = new ArrayList<>();
            list.add(new Parameter("token",application.getToken()));
            list.add(new Parameter("type","1"));
            list.add(new Parameter("page",currentPage));
            list.add(new Parameter("start_time",start_time));
            list.add(new Parameter("end_time",end_time));
            HttpManager.getInstance().
                    get(list,"http://api.app.example:81/api/transaction_record",0,new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String result, Exception e) {
                            // Stays false for an empty body, a code other than 200 or a JSON parse
                            // error, and a false value triggers the page rollback at the end of
                            // the callback.
                            boolean loaded = false;
                            if (!StringUtil.isEmpty(result)){
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    int code = obj.getInt("code");
                                    String msg = obj.getString("msg");
                                    if (code == 200){
                                        loaded = true;
                                        // Items sit in a nested data array inside the top-level
                                        // data object.
                                        JSONArray array = obj.getJSONObject("data").getJSONArray("data");
                                        // Page 1 starts a fresh accumulation; later pages keep
                                        // jsonArrays and only empty the current list, since that
                                        // list is rebuilt below from the whole array.
                                        if (currentPage <= 1){
                                            jsonArrays = new JSONArray();
                                            orderData = new ArrayList<>();
                                        }else {
                                            orderData.clear();
                                        }
                                        lens = array.length();
                                        for (int i = 0; i < array.length(); i++) {
                                            jsonArrays.put(array.get(i));
                                        }
                                        // Reparsing the full accumulated array, not just the new
                                        // page, keeps orderData in step with jsonArrays.
                                        if (jsonArrays.length() > 0){
                                            orderData = JSON.parseArray(jsonArrays.toString(), TradingRecordBean.class);

                                        }
                                        // A short page ends paging: a page of 50 items keeps the
                                        // load-more footer, while a page of 37 hides it and shows
                                        // the end marker.
                                        if (lens < pageSize) {
                                            refresh_view.loadmoreView.setVisibility(View.GONE);
                                            tv_over.setVisibility(View.VISIBLE);
                                        } else {
                                            refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                            tv_over.setVisibility(View.GONE);
                                        }
                                        msgTradingAdapter.setData(orderData);
                                        // The adapter is reattached and the list height is
                                        // recomputed from its rows after every load.
                                        listview.setAdapter(msgTradingAdapter);
                                        ListViewUtils.setListViewHeightBasedOnChildren(listview);
                                        msgTradingAdapter.notifyDataSetChanged();
                                    }else if (code == 501){
                                        orderData = new ArrayList<>();
                                        jsonArrays = new JSONArray();
                                        refresh_view.loadmoreView.setVisibility(View.GONE);
                                        tv_over.setVisibility(View.VISIBLE);
                                        if (jsonArrays.length() > 0){
                                            orderData = JSON.parseArray(jsonArrays.toString(), TradingRecordBean.class);

                                        }
                                        msgTradingAdapter.setData(orderData);
                                        listview.setAdapter(msgTradingAdapter);
                                        ListViewUtils.setListViewHeightBasedOnChildren(listview);
                                        msgTradingAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // Undoes the page advance made by onLoadMore so the failed page is
                            // requested again next time; a failed load of page 3 sets currentPage
                            // back to 2. Page 1 is never lowered.
                            if (!loaded && currentPage > 1) {
                                currentPage--;
                            }
                            // Reached on success and failure alike, so the progress dialog shown
                            // by initView or the query button is always closed.
                            dialog.dismiss();
                        }
                    });


    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the time saved by the previous refresh, because the new time is stored
        // only further down.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime","");
        pullToRefreshLayout.setRefreshTime(time_content);
        (new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }).sendEmptyMessageDelayed(0, 2000);
        // Saved with commit, so the time is written synchronously before onRefresh returns and is
        // ready for the next header.
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();

        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lastTime", currentTimeTwo);
        edit.commit();

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // lens from the last successful page decides whether another page exists; after a short
        // page the gesture ends at once with NO_MORE.
        if (lens < pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);

        }else {
            // After one second the next page is requested. As in onRefresh, SUCCEED is reported
            // without waiting for the response, and loadData rolls currentPage back if that page
            // fails.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!context.isFinishing()) {
                        currentPage = currentPage +1;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    private void bindClick(){
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // time_type tells the shared listener in showDateDialog which field to write, so
                // it is set before the dialog opens.
                time_type = 1;
                showDateDialog(DateUtil.getDateForString(start_time));

            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_type = 2;
                showDateDialog(DateUtil.getDateForString(end_time));
            }
        });
        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A query always restarts from page 1 with the chosen dates and discards the rows
                // already loaded.
                dialog.show();
                currentPage = 1;
                loadData();
            }
        });

    }

    /**
     * Opens a date picker seeded from dateInt, the year, month and day parts of the field being
     * edited, with its upper limits taken from today's date.
     */
    private void  showDateDialog(List<Integer> dateInt){
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] dateArr) {
                // Picking a date only updates the field and its label; the list reloads only when
                // the query button is pressed.
                if (time_type == 1){
                    // Month and day are padded to two digits, so month 3 becomes 03 while 12 stays
                    // 12, matching the form of the default bounds.
                    start_time = dateArr[0] + "-" + (dateArr[1] > 9 ? dateArr[1]:"0"+dateArr[1]) + "-" + (dateArr[2] > 9 ? dateArr[2]:"0"+dateArr[2]);
                    tv_start_time.setText(start_time);
                }else if (time_type == 2){
                    end_time = dateArr[0] + "-" + (dateArr[1] > 9 ? dateArr[1]:"0"+dateArr[1]) + "-" + (dateArr[2] > 9 ? dateArr[2]:"0"+dateArr[2]);
                    tv_end_time.setText(end_time);
                }
            }

            @Override
            public void onCancel() {

            }
        }).setSelectYear(dateInt.get(0) - 1).setSelectMonth(dateInt.get(1) - 1).setSelectDay(dateInt.get(2) - 1);
        // Each limit is read from today's date, with month and day split out through
        // DateUtil.getDateForString(DateUtil.getToday()).
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();

    }



}
