/*
 * Shows a paged list of logistics records fetched over HTTP for a chosen date range, with two date
 * pickers, a query button, pull-to-refresh and load-more. onCreateView builds the views and fires
 * the first request. Every request goes through loadData, whose callback adds the new rows to
 * those already loaded and hands the whole list to the adapter. The fields currentPage and lens
 * drive paging: query and refresh reset the page to 1, load-more raises it, and a failed reply
 * lowers it again. The pickers rewrite start_time and end_time, which the next request sends.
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
import com.dratelio.caiyaowang.adapter.MsgFactoryLogisticsPCAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgFactoryLogisticsPCBean;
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
 * PullToRefreshLayout calls onRefresh on a pull-down and onLoadMore on a pull-up.
 */
public class MsgFactoryLogisticsPCFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
    private Activity context;
    private BaseApplication application;
    /**
     * Row count of the last code-200 page, compared with pageSize to decide whether another page
     * may exist. It stays 0 until the first page arrives, so load-more reports no more until then.
     */
    private int lens;
    private NoScrollListView listview;
    private MyProcessDialog dialog;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_query;
    private Dialog dateDialog;
    private int time_type;
    private LinearLayout frag_pro;
    private TextView tv_over1;
    private PullToRefreshLayout refresh_view1;
    private String time_content = "";
    private Handler mHandler;
    private SharedPreferences sp;
    /**
     * Not sent in the request; it only sets the threshold that lens is compared against.
     */
    private int pageSize = 50;
    private int currentPage = 1;
    private List<MsgFactoryLogisticsPCBean> orderData;
    /**
     * Raw rows of every page loaded since the last page-1 reply, so the list shows all loaded
     * pages together.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MsgFactoryLogisticsPCAdapter msgFactoryLogisticsPCAdapter;
    /**
     * Default range sent until the user picks other dates.
     */
    private String start_time = "2018-08-01";
    private String end_time = "2018-09-01";
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before loadData, because the reply callback uses the views, adapter
        // and dialog it creates.
        view = View.inflate(getContext(), R.layout.fragment_logistics_pc, null);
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
        // Stays visible until the first reply's callback dismisses it.
        dialog.show();
        listview = view.findViewById(R.id.listview1);
        frag_pro = view.findViewById(R.id.frag_pro);
        refresh_view1 = view.findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // Stored on the layout so loadData can show or hide the load-more footer.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = view.findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Holds the last refresh time under "lastTime", read and written by onRefresh.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        msgFactoryLogisticsPCAdapter = new MsgFactoryLogisticsPCAdapter(context, frag_pro);
    }

    private void loadData() {
        //获取服务器对应的数据
        List<Parameter> datas = new ArrayList<Parameter>();
        datas.add(new Parameter("token", application.getToken()));
        datas.add(new Parameter("page", currentPage));
        datas.add(new Parameter("start_time", start_time));
        datas.add(new Parameter("end_time", end_time));
        datas.add(new Parameter("type", "2"));
        HttpManager.getInstance().get(datas, "http://api.drugmarket.example:81/api/express_data_manage", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Set true only for code 200; it decides below whether the page number is rolled
                // back.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        // getString throws JSONException when "msg" is absent, so such a reply
                        // skips the rest and counts as a failure.
                        jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONArray array = jsonObject.getJSONObject("data").getJSONArray("data");
                            // Page 1 drops everything loaded before. Later pages keep jsonArrays
                            // and only empty orderData, which is rebuilt from the full array just
                            // below.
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
                            // The whole accumulated array is parsed again on every page. For
                            // example, 50 rows on page 1 and 20 on page 2 give 70 rows in
                            // jsonArrays and 70 beans in orderData.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryLogisticsPCBean.class);
                            }
                            // A short page, such as 20 rows against 50, hides the footer and shows
                            // the end marker. A full page of 50 keeps load-more open, and the next
                            // request decides whether more rows exist.
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            msgFactoryLogisticsPCAdapter.setData(orderData);
                            listview.setAdapter(msgFactoryLogisticsPCAdapter);
                            // Height is recomputed from the rows after each new data set, so the
                            // list shows every row at full length.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgFactoryLogisticsPCAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryLogisticsPCBean.class);
                            }
                            msgFactoryLogisticsPCAdapter.setData(orderData);
                            listview.setAdapter(msgFactoryLogisticsPCAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgFactoryLogisticsPCAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // onLoadMore raises currentPage before calling loadData. On an empty reply, a
                // non-200 code or a parse error, the page goes back, so page 3 failing returns it
                // to 2 and the next pull retries page 3.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Runs for every reply, including empty or failed ones.
                dialog.dismiss();
            }
        });
    }

    private void bindClick() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the shared date listener in showDateDialog which field to overwrite.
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
                // Back to page 1, so the results for the new range replace the accumulated rows.
                currentPage = 1;
                loadData();
            }
        });
    }

    private void showDateDialog(List<Integer> dateTimeList) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder
                .setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int[] dateTime) {
                        if (time_type == 1) {
                            // Month and day below 10 get a leading zero, so 2018, 8, 5 becomes
                            // "2018-08-05".
                            start_time = dateTime[0] + "-" + ((dateTime[1] > 9) ? dateTime[1] : ("0" + dateTime[1])) + "-" + ((dateTime[2] > 9) ? dateTime[2] : ("0" + dateTime[2]));
                            tv_start_time.setText(start_time);
                        } else if (time_type == 2) {
                            end_time = dateTime[0] + "-" + ((dateTime[1] > 9) ? dateTime[1] : ("0" + dateTime[1])) + "-" + ((dateTime[2] > 9) ? dateTime[2] : ("0" + dateTime[2]));
                            tv_end_time.setText(end_time);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .setSelectYear(dateTimeList.get(0) - 1)
                .setSelectMonth(dateTimeList.get(1) - 1)
                .setSelectDay(dateTimeList.get(2) - 1);
        // Caps the picker at today's year, month and day.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The label shows the previous refresh time, read before the new time is stored below.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // 下拉刷新操作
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
        // Saved at once, before the delayed reload runs, so the next pull shows this moment as the
        // last refresh.
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A short last page, or lens still 0 before any data, ends load-more at once without a
        // request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            //上拉加载操作
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // Raised before the request. loadData lowers it again if this page fails.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
