/*
 * Shows a paged list of logistics records fetched for a chosen start and end date, with
 * pull-to-refresh and load-more. loadData sends the token, page and date range, then merges each
 * returned page into jsonArrays and rebinds the adapter with every row gathered so far. The date
 * labels, the query button, refresh and load-more all work by changing start_time, end_time or
 * currentPage and then calling loadData. lens holds the size of the last page and decides whether
 * more pages can be loaded.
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
import com.dratelio.caiyaowang.adapter.MsgPCLogisticsAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgPCLogisticsBean;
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

public class MsgPCOtherLogisticsFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    private View view;

    private Activity context;

    private LinearLayout frag_pro;
    private TextView tv_start_time,tv_end_time,tv_query;

    private NoScrollListView listview;
    private PullToRefreshLayout refresh_view1;
    private TextView tv_over1;
    private Handler mHandler;
    private SharedPreferences sp;
    private String time_content = "";
    private Dialog dateDialog;
    /**
     * Set to 1 by the start label and 2 by the end label before the picker opens, so the one
     * shared picker callback knows which bound to overwrite.
     */
    private int time_type;

    private MyProcessDialog dialog;

    private MsgPCLogisticsAdapter msgPCLogisticsAdapter;
    private List<MsgPCLogisticsBean> orderData;
    private BaseApplication application;
    /**
     * lens is the row count of the most recent successful page; comparing it with pageSize is the
     * only test for whether another page exists.
     */
    private int pageSize = 50,currentPage = 1,lens;
    /**
     * Holds the raw JSON rows of every page loaded since the last page-1 request; the adapter is
     * always fed from this whole array, not from the latest page alone.
     */
    private JSONArray jsonArrays =  new JSONArray();

    private String start_time = "2018-08-01";//开始时间
    private String end_time = "2018-09-01";//结束时间


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three setup steps run in this order because loadData and bindClick use the views,
        // dialog, adapter and application that initView assigns.
        view = View.inflate(getContext(), R.layout.fragment_pcotherlogistics, null);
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
        // The progress dialog opens here for the first load; loadData's callback dismisses it.
        dialog.show();
        listview = view.findViewById(R.id.listview1);
        frag_pro  = view.findViewById(R.id.frag_pro);
        //设置可以刷新
        refresh_view1 = (PullToRefreshLayout) view.findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);

        // The load-more footer is fetched from inside the refresh layout and stored on it, because
        // loadData toggles its visibility after each page.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = view.findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // This preferences store keeps only the time of the last pull-to-refresh, read and written
        // in onRefresh.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);//下拉刷新上次刷新的时间
        application = (BaseApplication) BaseApplication.getInstance();
        msgPCLogisticsAdapter = new MsgPCLogisticsAdapter(context);

    }
    private void loadData(){
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token",application.getToken()));
        list.add(new Parameter("page",currentPage));
        list.add(new Parameter("start_time",start_time));
        list.add(new Parameter("end_time",end_time));
        list.add(new Parameter("type","2"));//type=2;
        HttpManager.getInstance().get(list, "http://api.example:81/api/express_data_member", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int what, String response, Exception exception) {
                // Stays false unless the server answers with code 200, so an empty response, a
                // JSON error or any other code counts as a failed load for the page rollback
                // below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(response)) {

                    JSONObject object;
                    try {
                        object = new JSONObject(response);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if(code == 200){
                            loaded = true;
                            JSONObject jsonObj = object.getJSONObject("data");
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            // A request for page 1 discards earlier rows, so a new query or
                            // refresh starts the list over; later pages append to jsonArrays.
                            if(currentPage <= 1){
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            }else{
                                orderData.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0;i<jsonArray.length();i++){
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // When no rows have arrived at all, orderData stays the empty list
                            // created above instead of being parsed from an empty array.
                            if(jsonArrays.length() > 0){
                                orderData = JSON.parseArray(jsonArrays.toString(),MsgPCLogisticsBean.class);
                            }
                            // A short page means the end was reached: with pageSize 50, a page of
                            // 30 rows hides the load-more footer and shows the end label, while a
                            // page of exactly 50 keeps load-more available.
                            if(lens < pageSize){
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            }else{
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            msgPCLogisticsAdapter.setData(orderData);
                            listview.setAdapter(msgPCLogisticsAdapter);
                            // The list height is recomputed from its rows each time new data is
                            // bound, so the list grows to show every row.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgPCLogisticsAdapter.notifyDataSetChanged();
                        }else if(code == 501){
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if(jsonArrays.length() > 0){
                                orderData = JSON.parseArray(jsonArrays.toString(),MsgPCLogisticsBean.class);
                            }
                            msgPCLogisticsAdapter.setData(orderData);
                            listview.setAdapter(msgPCLogisticsAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgPCLogisticsAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Undoes the page increment made by onLoadMore when that page failed; for example
                // a failed page 3 sets currentPage back to 2, so the next load-more asks for page
                // 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }
    private void bindClick() {
        /*开始日期*/
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_type = 1;/*开始日期*/
                // The picker opens on the date currently held for that bound, split into parts by
                // DateUtil.
                showDateDialog(DateUtil.getDateForString(start_time));
            }
        });
        /*结束日期*/
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_type = 2;/*结束日期*/
                showDateDialog(DateUtil.getDateForString(end_time));
            }
        });

        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resetting to page 1 makes the response replace the list rather than append to
                // it.
                dialog.show();
                currentPage = 1;
                loadData();
            }
        });

    }
    /*日期选择器*/
    private void showDateDialog(List<Integer> orderTime) {
        DatePickerDialog.Builder builder1 = new DatePickerDialog.Builder(context);
        builder1.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                if(time_type == 1){/*开始日期*/
                    // Months and days below 10 get a leading zero, so date {2018, 8, 5} becomes
                    // "2018-08-05", matching the format of the default bounds.
                    start_time = date[0]+"-"+(date[1]>9?date[1]:("0"+date[1]))+"-"+(date[2]>9?date[2]:("0"+date[2]));//开始时间
                    tv_start_time.setText(start_time);

                }else if(time_type == 2){/*结束日期*/
                    end_time = date[0]+"-"+(date[1]>9?date[1]:("0"+date[1]))+"-"+(date[2]>9?date[2]:("0"+date[2]));//结束时间
                    tv_end_time.setText(end_time);
                }
            }

            @Override
            public void onCancel() {
            }
        }).setSelectYear(orderTime.get(0) - 1).setSelectMonth(orderTime.get(1) - 1)
                .setSelectDay(orderTime.get(2) - 1);

        // The picker's upper limit is today's year, month and day, taken from DateUtil.
        builder1.setMaxYear(DateUtil.getYear());
        builder1.setMaxMonth((int) DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder1.setMaxDay((int) DateUtil.getDateForString(DateUtil.getToday()).get(2));

        dateDialog = builder1.create();
        dateDialog.show();
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The label shows the time saved by the previous refresh, because the current time is
        // saved only at the end of this method.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");//获取保存的刷新时间
        pullToRefreshLayout.setRefreshTime(time_content);//设置刷新时间
        // After a 2000 ms delay the first page is reloaded, but only if the activity is not
        // finishing; refreshFinish is reported right after loadData is called, not from the
        // response callback.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing() ) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();//获取当前刷新的时间
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo).commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Uses the size of the last page: fewer than pageSize rows means the footer reports that
        // there is nothing more, with no request sent.
        if(lens < pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else{
            // After a 1000 ms delay the page number goes up by one before loadData runs; if that
            // page fails, loadData steps the number back down.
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
