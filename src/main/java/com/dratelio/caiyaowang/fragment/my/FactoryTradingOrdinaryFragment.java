/*
 * Shows a paged list of records of type "2" for a date range the user picks, and renders every
 * page received so far. loadData sends the token, type, page and the start and end strings as a
 * GET request. It appends the returned page to jsonArrays and rebinds the adapter with all items
 * parsed from it. The two date labels open a picker whose result overwrites start_time or
 * end_time, as chosen by time_type, and the query button then restarts at page 1. Pull-to-refresh
 * and load-more drive the same loadData through currentPage, and lens decides whether another page
 * exists.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryTradingRecordAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryTradingOrinaryBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;
import com.dratelio.caiyaowang.widget.datepicker.DatePickerDialog;
import com.dratelio.caiyaowang.widget.datepicker.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryTradingOrdinaryFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
    private View view;
    private List<FactoryTradingOrinaryBean> orderData;
    private Activity context;
    private FactoryTradingRecordAdapter factoryTradingRecordAdapter;
    private BaseApplication application;
    private ListView listview;
    private PullToRefreshLayout refresh_view;
    private MyProcessDialog dialog;
    private TextView tv_over;
    private Handler mHandler;
    private SharedPreferences sp;
    private String time_content = "";
    /**
     * Item count of the most recent successful page; it starts at 0, so load-more before any
     * response answers NO_MORE.
     */
    private int lens;
    /**
     * A page shorter than this is treated as the last one.
     */
    private int pageSize = 50;
    private int currentPage = 1;
    /**
     * Raw items of every page since the last reset to page 1; on code 200 orderData is parsed from
     * this whole array.
     */
    private JSONArray jsonArrays = new JSONArray();
    private LinearLayout frag_pro;
    private TextView tv_start_time,tv_end_time,tv_query;
    /**
     * Sent as start_time in yyyy-MM-dd form; it changes only through the date picker and takes
     * effect on the next query.
     */
    private String start_time="2018-08-01";
    private String end_time="2018-09-01";
    private Dialog dateDialog;
    /**
     * Records which label opened the picker: 1 for start, 2 for end. It is set in bindClick before
     * showDateDialog; its initial 0 matches neither branch in onDateSelected.
     */
    private int time_type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_ordinary_trading, container, false);
        initView();
        loadData();
        bindClick();
        return view;
    }

    private void initView() {
        // Takes the host activity here; the dialog, preferences and adapter created below all
        // depend on it.
        context = getActivity();
        application = (BaseApplication) BaseApplication.getInstance();
        listview = (ListView) view.findViewById(R.id.listView);

        dialog = new MyProcessDialog(context);
        dialog.show();

        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        // listview is assigned again from R.id.listview; this second lookup is the one loadData
        // binds.
        listview = (ListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Holds the lastTime key that onRefresh reads and writes.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        factoryTradingRecordAdapter = new FactoryTradingRecordAdapter(context);

        tv_start_time = (TextView)view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView)view.findViewById(R.id.tv_end_time);
        tv_query = (TextView)view.findViewById(R.id.tv_query);

    }
    private void loadData() {
        List<Parameter> list=new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("type", "2"));
        list.add(new Parameter("page", currentPage));
        list.add(new Parameter("start_time", start_time));
        list.add(new Parameter("end_time", end_time));
        // Each request carries the current range strings, so a newly picked date is used from the
        // next loadData call on.
        HttpManager.getInstance().get(list, "http://api.herbmart.example:81/api/record", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int id, String result, Exception e) {
                // Set only once the code reads 200; an empty body, a JSON error before that point,
                // or any other code leaves it false.
                boolean loaded = false;
                if(!StringUtil.isEmpty(result)){
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = new JSONObject(result);
                        int code = jsonObject1.getInt("code");
                        jsonObject1.getString("msg");
                        if(code==200){
                            loaded = true;
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                            JSONArray jsonArray = jsonObject2.getJSONArray("data");
                            // Page 1 starts a fresh accumulation and later pages are appended.
                            // Example: 120 records arrive as 50, 50 and 20; after the third page
                            // the adapter holds all 120.
                            if(currentPage<=1){
                                jsonArrays=new JSONArray();
                                orderData=new ArrayList<FactoryTradingOrinaryBean>();
                            }else{
                                orderData.clear();
                            }
                            lens=jsonArray.length();
                            for(int i=0;i<jsonArray.length();i++){
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if(jsonArrays.length()>0){
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryTradingOrinaryBean.class);
                            }
                            // With pageSize 50, the page of 20 hides the load-more footer and
                            // shows the end text, while a full page of 50 keeps loading enabled.
                            if(lens<pageSize){
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            }else{
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryTradingRecordAdapter.setData(orderData);
                            listview.setAdapter(factoryTradingRecordAdapter);
                            // Runs after setAdapter in both branches, so it sees the rows that
                            // were just bound.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryTradingRecordAdapter.notifyDataSetChanged();
                        }else if(code==501){
                            orderData=new ArrayList<FactoryTradingOrinaryBean>();
                            jsonArrays=new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if(jsonArrays.length()>0){
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryTradingOrinaryBean.class);
                            }
                            factoryTradingRecordAdapter.setData(orderData);
                            listview.setAdapter(factoryTradingRecordAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryTradingRecordAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if(currentPage>1){
                            currentPage--;
                        }
                    }
                }
                // Rolls back the page that a failed load-more advanced to; a failed page 3 leaves
                // currentPage at 2, so the next onLoadMore asks for 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time stored by the previous refresh; the current time is written only after
        // this read.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                if(!context.isFinishing()){
                    currentPage=1;
                    loadData();
                    // The control is told the refresh finished once the request is sent; the list
                    // updates when the response arrives.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTima = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime",currentTima);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // The last page was short, so no request is made.
        if(lens<pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else{
            // 加载操作
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!context.isFinishing()){
                        // currentPage advances before the request, and loadData's failure branch
                        // takes it back.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    private void bindClick() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the start label as the target before the picker opens, so onDateSelected
                // knows which field to write.
                time_type=1;
                showDateDialog(DateUtil.getDateForString(start_time));
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_type=2;
                showDateDialog(DateUtil.getDateForString(end_time));
            }
        });
        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress dialog again, because loadData's callback closes it, then
                // restarts from page 1 with the chosen range.
                dialog.show();
                currentPage = 1;
                loadData();
            }
        });
    }

    /**
     * date_start_list holds year, month and day as returned by DateUtil.getDateForString, read at
     * indices 0, 1 and 2 to preselect the dialog, each reduced by one.
     */
    private void showDateDialog(List<Integer> date_start_list) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] selectedDate) {
                // Zero-pads month and day below 10: month 3 and day 12 become "03" and "12",
                // giving the same yyyy-MM-dd form as the defaults.
                if(time_type==1){
                    start_time=selectedDate[0]+"-"+(selectedDate[1]>9?selectedDate[1]:"0"+selectedDate[1])+"-"+(selectedDate[2]>9?selectedDate[2]:"0"+selectedDate[2]);
                    // Only the field and the label change; nothing loads until the query button is
                    // pressed.
                    tv_start_time.setText(start_time);
                }else if(time_type==2){
                    end_time=selectedDate[0]+"-"+(selectedDate[1]>9?selectedDate[1]:"0"+selectedDate[1])+"-"+(selectedDate[2]>9?selectedDate[2]:"0"+selectedDate[2]);
                    tv_end_time.setText(end_time);
                }
            }
            @Override
            public void onCancel() {
            }
        })
                .setSelectYear(date_start_list.get(0) -1)
                .setSelectMonth(date_start_list.get(1) - 1)
                .setSelectDay(date_start_list.get(2) - 1);
        // 设置最大日期
        builder.setMaxYear(DateUtil.getYear());
        // Together with setMaxYear, caps the picker at today's year, month and day, each taken
        // from DateUtil.
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));

        // A new dialog is built on each click and kept in dateDialog.
        dateDialog = builder.create();
        dateDialog.show();
    }
}
