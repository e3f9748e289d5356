/*
 * Shows a paged list of trading records fetched from a remote record endpoint, filtered by a start
 * and end date, with pull-to-refresh and load-more. onCreateView sets up the views, requests page
 * 1, then binds the click handlers. Each successful response appends its records to an
 * accumulating JSON array, which is reset when page 1 is requested. The whole accumulated array is
 * then parsed again into model objects and handed to the adapter. currentPage, lens and jsonArrays
 * are shared by loadData, onRefresh and onLoadMore, and the size of the last page decides whether
 * more pages are offered.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.app.Dialog;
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
import com.dratelio.caiyaowang.adapter.FactoryTradingOtherAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryTradingRecord;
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
 * Registers itself with the refresh layout, which calls onRefresh on a pull-down and onLoadMore on
 * a pull-up.
 */
public class FactoryTradingOtherFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private MyProcessDialog dialog;
    private TextView tv_start_time, tv_end_time, tv_query, tv_over;
    /**
     * 1 means the picker edits start_time and 2 means it edits end_time; a click handler sets it
     * before opening the dialog.
     */
    private int time_type;
    private NoScrollListView listview;
    private Activity context;
    private FactoryTradingOtherAdapter factoryTradingOtherAdapter;
    private BaseApplication application;
    private Dialog dateDialog;
    private String time_content = "";
    private SharedPreferences sp;
    private LinearLayout frag_pro;
    private PullToRefreshLayout refresh_view;
    private Handler mHandler;
    private int pageSize = 50;//当前页大小
    private int currentPage = 1;//默认页
    /**
     * Compared with pageSize: a page of 37 records is below 50, so the list counts as complete and
     * load-more is hidden.
     */
    private int lens;//接口实际调用大小
    /**
     * Raw records of every page loaded since the last page-1 request, in arrival order.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Rebuilt from jsonArrays on each successful response rather than appended to.
     */
    private List<FactoryTradingRecord> orderData;

    //默认起止时间
    private String start_time = "2018-08-01";
    /**
     * Kept as yyyy-MM-dd, the form showDateDialog writes back and DateUtil.getDateForString reads.
     */
    private String end_time = "2018-09-01";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before loadData because the response callback uses the dialog,
        // adapter, list and refresh views it creates.
        view = inflater.inflate(R.layout.fragment_factory_other_trading, container, false);
        initView();
        loadData();
        bindClick();
        return view;
    }

    private void initView() {
        context = getActivity();
        application = (BaseApplication) BaseApplication.getInstance();
        listview = view.findViewById(R.id.listView);
        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_query = view.findViewById(R.id.tv_query);

        dialog = new MyProcessDialog(context);
        // The progress dialog is shown before the first request and dismissed at the end of the
        // response callback.
        dialog.show();

        frag_pro = view.findViewById(R.id.frag_pro);
        listview = view.findViewById(R.id.listview);
        refresh_view = view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Stored on the layout so the response callback can show or hide the load-more footer.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = view.findViewById(R.id.tv_over);
        // The end-of-list marker stays visible until a full page arrives.
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // These preferences keep the last refresh time shown in the pull-down header.
        sp = context.getSharedPreferences("lastRefreshTime", Activity.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        factoryTradingOtherAdapter = new FactoryTradingOtherAdapter(context);
    }

    private void loadData() {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("type", "1"));
        // currentPage is sent as is, so callers must set it before calling this method.
        params.add(new Parameter("page", currentPage));
        params.add(new Parameter("start_time", start_time));
        params.add(new Parameter("end_time", end_time));
        HttpManager.getInstance().get(params, "http://api.example:81/api/record", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Stays false unless the code is 200, which decides whether a failed page request
                // is rolled back below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        // getString throws JSONException when "msg" is absent, so such a response
                        // is handled like a parse failure.
                        jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            // The records sit in a "data" array nested inside the "data" object.
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                            // A page-1 request starts a new accumulation, while later pages are
                            // appended to the existing array.
                            if(currentPage<=1){
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            }else{
                                orderData.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {// 加入集合
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // When nothing has accumulated, orderData keeps the empty list created
                            // above.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryTradingRecord.class);
                            }
                            // A full page of 50 shows the load-more footer; a shorter page, for
                            // example 12, hides it and shows the end marker.
                            if(lens<pageSize){
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            }else{
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryTradingOtherAdapter.setData(orderData);
                            listview.setAdapter(factoryTradingOtherAdapter);
                            // The list height is set from its children each time the data changes.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryTradingOtherAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryTradingRecord.class);
                            }
                            factoryTradingOtherAdapter.setData(orderData);
                            listview.setAdapter(factoryTradingOtherAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryTradingOtherAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Load-more raised currentPage from 2 to 3; if page 3 fails, it goes back to 2, so
                // the next load-more asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Reached on every callback, including an empty body or a parse error.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the time saved by the previous refresh; on the first refresh the stored
        // string is empty.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After a 2-second delay the list reloads from page 1, unless the activity is finishing.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    // Success is reported as soon as the request is sent, not when its response
                    // arrives.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }

        }.sendEmptyMessageDelayed(0, 2000);
        // The current time is saved now and shown on the next pull-down.
        String currentTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTime);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Uses the size of the last response; before any response lens is 0, so no further page is
        // requested.
        if(lens<pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else {
            // After a 1-second delay the page number is raised and the next page is requested; the
            // rollback in loadData undoes the raise if that request fails.
            mHandler.postDelayed(new Runnable() {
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

    private void bindClick() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the picker opens so its callback knows which field to update.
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
                // Query shows the progress dialog again and restarts at page 1, so the results for
                // the new date range replace the accumulated ones.
                dialog.show();
                currentPage = 1;
                loadData();
            }
        });
    }

    //选择时间
    private void showDateDialog(List<Integer> date_list) {
        // Builds a new picker each time, preset to the date already held in the field being
        // edited.
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                if (time_type == 1) {
                    // Month and day below 10 get a leading zero, so month 3 and day 7 become "03"
                    // and "07".
                    start_time = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1]) + "-" + (date[2] > 9 ? date[2] : "0" + date[2]);
                    tv_start_time.setText(start_time);
                } else if (time_type == 2) {
                    end_time = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1]) + "-" + (date[2] > 9 ? date[2] : "0" + date[2]);
                    tv_end_time.setText(end_time);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // date_list holds year, month and day in that order, and the builder receives each one
        // reduced by one.
        builder.setSelectYear(date_list.get(0) - 1);
        builder.setSelectMonth(date_list.get(1) - 1);
        builder.setSelectDay(date_list.get(2) - 1);
        // The upper bounds come from today's date, which caps how late a date can be picked.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        // The created dialog is kept in dateDialog and shown at once.
        dateDialog = builder.create();
        dateDialog.show();
    }
}
