/*
 * Lists a factory's shopping data for a chosen start and end date, loaded page by page into a
 * pull-to-refresh list. onCreate builds the views, shows the progress dialog and fires the first
 * loadData. The query button, pull-down refresh and pull-up load-more each set currentPage and
 * call loadData again. Every response lands in one callback, which appends the raw JSON items to
 * jsonArrays, re-parses the whole accumulated array into the adapter and uses the size of the
 * latest page to decide whether more pages exist. The date pickers only rewrite start_time and
 * end_time, which the next request reads.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryShoppingDataAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryShoppingData;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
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
 * 厂家：购物数据管理
 */

public class FactoryShoppingDataActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private FactoryShoppingDataActivity context;
    private MyTitleLayout title;
    private TextView tv_start_time, tv_end_time, tv_query;

    /**
     * Both bounds are sent as year-month-day text and are also parsed back by
     * DateUtil.getDateForString to preset the picker, so any new value must keep the zero-padded
     * format the picker callback writes.
     */
    private String start_time = "2018-08-01";
    private String end_time = "2018-09-01";

    private Dialog dateDialog;
    /**
     * Set by the tapped date field before the picker opens: 1 means the start bound and 2 the end
     * bound. The picker callback reads it to know which bound to overwrite.
     */
    private int time_type;

    private PullToRefreshLayout refresh_view;
    private NoScrollListView listView;
    private Handler mHandler;
    private SharedPreferences sp;
    private String time_content = "";

    private MyProcessDialog dialog;//进度条

    /**
     * pageSize is never sent to the server. It only serves as the threshold: a page with fewer
     * items than this is treated as the last one.
     */
    private int pageSize = 50;//页容量
    private int currentPage = 1;//当前页（默认1）
    /**
     * Holds the item count of the most recent successful page. It starts at 0, so onLoadMore
     * refuses to load until a full page has arrived.
     */
    private int lens;

    private BaseApplication application;
    private List<FactoryShoppingData> factoryShoppingDataList;

    /**
     * Holds every raw item received since the last page-1 load, in page order. Each response
     * re-parses this whole array, so the list grows by appending rather than by merging parsed
     * objects.
     */
    private JSONArray jsonArrays = new JSONArray();

    private TextView tv_over;

    /**
     * ListView
     */
    private FactoryShoppingDataAdapter factoryShoppingDataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_data);
        context = this;
        initView();
        bindClick();
        loadData();
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("购物数据管理");

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_query = (TextView) findViewById(R.id.tv_query);

        dialog = new MyProcessDialog(context);
        // The dialog is shown here because onCreate calls loadData right after, and the response
        // callback is what dismisses it.
        dialog.show();

        listView = (NoScrollListView) findViewById(R.id.listView);
        //下拉刷新
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);


        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();

        factoryShoppingDataAdapter = new FactoryShoppingDataAdapter(context);
    }

    private void bindClick() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                dialog.show();
                // A new query restarts at page 1, so the callback discards the accumulated items
                // instead of appending to them.
                currentPage = 1;
                loadData();
            }
        });
    }

    /**
     * 数据请求
     */
    private void loadData() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("page", currentPage));
        params.add(new Parameter("start_time", start_time));
        params.add(new Parameter("end_time", end_time));

        HttpManager.getInstance().get(params, "http://api.shop.example:81/api/buy_data_manage", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestType, String json, Exception exception) {
                // loaded stays false for an empty body, a JSON error or any code other than 200,
                // and that drives the page rollback further down.
                boolean loaded = false;
                if (!StringUtil.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = object.getJSONArray("data");

                            // Page 1 starts a fresh accumulation. On later pages only the parsed
                            // list is cleared, and jsonArrays keeps the earlier items, so the
                            // parse below rebuilds the full list. For example, if page 1 returns
                            // 50 items and page 2 returns 20, jsonArrays and the adapter end up
                            // with 70.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                factoryShoppingDataList = new ArrayList<FactoryShoppingData>();
                            } else {
                                factoryShoppingDataList.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }

                            if (jsonArrays.length() > 0) {
                                factoryShoppingDataList = JSON.parseArray(jsonArrays.toString(), FactoryShoppingData.class);
                            }

                            // Continuing the example: after page 1, 50 is not below 50, so the
                            // load-more footer shows. After page 2, 20 < 50, so the footer is
                            // hidden and tv_over is shown.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            factoryShoppingDataAdapter.setData(factoryShoppingDataList);
                            listView.setAdapter(factoryShoppingDataAdapter);
                            factoryShoppingDataAdapter.notifyDataSetChanged();

                        } else if (code == 501) {
                            // Code 501 empties both the list and the accumulated array and shows
                            // the end marker. loaded stays false, so a later page that gets 501
                            // also rolls currentPage back.
                            factoryShoppingDataList = new ArrayList<FactoryShoppingData>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0) {
                                factoryShoppingDataList = JSON.parseArray(jsonArrays.toString(), FactoryShoppingData.class);
                            }
                            factoryShoppingDataAdapter.setData(factoryShoppingDataList);
                            listView.setAdapter(factoryShoppingDataAdapter);
                            factoryShoppingDataAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A failed later page undoes the increment made in onLoadMore, so the next pull-up
                // asks for the same page again. For example, page 3 failing leaves currentPage at
                // 2.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * date holds the year, month and day parsed from the current bound text, and the builder is
     * given each of them minus one. The selectable maximum is today's year, month and day.
     */
    private void showDateDialog(final List<Integer> date) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] selectedDate) {
                if (time_type == 1) {
                    // A month or day below 10 is zero-padded, so month 3 and day 7 come out as
                    // "-03-07" after the year. selectedDate is read in year, month, day order.
                    start_time = selectedDate[0] + "-"
                            + (selectedDate[1] > 9 ? selectedDate[1] : "0" + selectedDate[1]) + "-"
                            + (selectedDate[2] > 9 ? selectedDate[2] : "0" + selectedDate[2]);

                    tv_start_time.setText(start_time);
                } else if (time_type == 2) {
                    end_time = selectedDate[0] + "-"
                            + (selectedDate[1] > 9 ? selectedDate[1] : "0" + selectedDate[1]) + "-"
                            + (selectedDate[2] > 9 ? selectedDate[2] : "0" + selectedDate[2]);
                    tv_end_time.setText(end_time);
                }
            }

            @Override
            public void onCancel() {

            }
        })
                .setSelectYear(date.get(0) - 1)
                .setSelectMonth(date.get(1) - 1)
                .setSelectDay(date.get(2) - 1);

        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();

        dateDialog.show();
    }

    /**
     * The header shows the time saved by the previous pull, and then the current time is stored
     * for the next one. The reload itself runs 2 seconds later and is skipped if the activity is
     * finishing.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // refreshFinish is called as soon as loadData has started the request, not when
                // the response arrives, so the header closes whatever the network result.
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();

                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);

        String currentTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTime);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A page shorter than pageSize means the last page has already arrived, so no request is
        // made. This also covers the start state, where lens is 0.
        if (lens < pageSize) {
            // 千万别忘了告诉控件加载完毕了哦！
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            return;
        } else {
            // 加载操作
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // currentPage is advanced before the request, and loadData's callback
                    // decrements it again if that page fails to load.
                    if (!context.isFinishing()) {
                        currentPage++;
                        loadData();

                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);


        }
    }
}
