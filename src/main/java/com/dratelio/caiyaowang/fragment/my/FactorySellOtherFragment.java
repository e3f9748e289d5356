/*
 * Shows a pageable, searchable list of sell records from the sell_data endpoint, requested with
 * type "1". onCreateView prepares the views, loads page 1 and then binds the query button. Each
 * load runs through loadData, whose callback appends the new page to jsonArrays, parses the whole
 * array into FactorySellBean items and pushes them into the adapter. Refresh and search restart
 * from page 1, and load-more requests the next page only while the previous page was full.
 * currentPage, lens and jsonArrays carry the paging state between the callback and the pull
 * listeners.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactorySellOtherAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactorySellBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself in initView, so pulls on the layout call onRefresh and onLoadMore
 * here.
 */
public class FactorySellOtherFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
    private View view;
    private MyProcessDialog dialog;
    private LinearLayout frag_pro;
    private NoScrollListView listview;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private String time_content = "";
    /**
     * A page with fewer rows than this is taken as the end of the data.
     */
    private int pageSize = 50;
    private SharedPreferences sp;
    private Handler mHandler;
    private ListView listView;
    private FactorySellOtherAdapter factorySellOtherAdapter;
    private BaseApplication application;
    private List<FactorySellBean> orderData;
    private Activity context;
    /**
     * 1-based page sent with each request; onLoadMore increases it first and the callback reverts
     * it when the page is not loaded.
     */
    private int currentPage = 1;
    /**
     * Size of the most recent successful page, 0 before any page arrives, which makes load-more
     * answer NO_MORE at first.
     */
    private int lens;
    /**
     * Accumulates raw rows from page 1 onward so the whole list can be rebuilt on each response;
     * 50 rows on page 1 and 30 on page 2 leave 80 entries.
     */
    private  JSONArray jsonArrays = new JSONArray();
    private EditText edit_seach_name;
    private TextView tv_query;
    private String searchText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_other_sell, container, false);
        // Must precede loadData: the request needs application, and its callback uses the dialog,
        // layout, end marker and adapter built in initView.
        initView();
        loadData();
        bindClick();
        return view;
    }

    private void bindClick() {

        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText = edit_seach_name.getText().toString();
                // Going back to page 1 makes the callback throw away the accumulated rows, so the
                // new keyword's results replace the list.
                currentPage = 1;
                loadData();
            }
        });

    }

    private void initView() {
        context = getActivity();
        application = (BaseApplication) BaseApplication.getInstance();

        listView = (ListView) view.findViewById(R.id.listView);
        dialog = new MyProcessDialog(context);
        // Dismissed at the end of every loadData callback, on success or failure.
        dialog.show();
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);

        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Shares the preference file and "lastTime" key with FactorySellOrdinaryFragment, so both
        // show the time of whichever refreshed last.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        factorySellOtherAdapter  = new FactorySellOtherAdapter(context);

        edit_seach_name = (EditText) view.findViewById(R.id.edit_seach_name);
        tv_query = (TextView) view.findViewById(R.id.tv_query);
    }


    /**
     * Requests currentPage with searchText as keyword; the displayed list is updated only in the
     * asynchronous callback.
     */
    private void loadData() {
        List<Parameter> signList = new ArrayList<>();
        signList.add(new Parameter("token", application.getToken()));
        signList.add(new Parameter("type", "1"));
        signList.add(new Parameter("page", currentPage));
        signList.add(new Parameter("keyword", searchText));

        HttpManager.getInstance().get(signList, "http://api.shop.example:81/api/sell_data", 0,
                new OnHttpResponseListener() {

                    @Override
                    public void onHttpResponse(int what, String response, Exception error) {
                        boolean loaded = false;
                        if (!StringUtil.isEmpty(response)) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                int code = obj.getInt("code");
                                String msg = obj.getString("msg");
                                if (code==200){
                                    loaded = true;
                                    JSONArray data = obj.getJSONObject("data").getJSONArray("data");
                                    // Page 1 restarts the accumulation, and any later page is
                                    // appended to what is already held.
                                    if (currentPage<=1){
                                        jsonArrays = new JSONArray();
                                        orderData = new ArrayList<>();
                                    }else {
                                        orderData.clear();
                                    }
                                    // onLoadMore reads this to decide whether to ask for another
                                    // page.
                                    lens = data.length();
                                    for (int i = 0; i < data.length(); i++) {
                                        jsonArrays.put(data.get(i));
                                    }

                                    // The full accumulated array is parsed each time, so the
                                    // adapter always receives every row loaded since the last
                                    // reset.
                                    if (jsonArrays.length() > 0){
                                        orderData = JSON.parseArray(jsonArrays.toString(),FactorySellBean.class);
                                    }
                                    // Example: a 30-row page is below 50, so load-more disappears
                                    // and tv_over appears; a 50-row page keeps load-more
                                    // available.
                                    if (lens < pageSize){
                                        refresh_view.loadmoreView.setVisibility(View.GONE);
                                        tv_over.setVisibility(View.VISIBLE);
                                    }else {
                                        refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                        tv_over.setVisibility(View.GONE);
                                    }
                                    factorySellOtherAdapter.setData(orderData);
                                    listview.setAdapter(factorySellOtherAdapter);
                                    ListViewUtils.setListViewHeightBasedOnChildren(listview);

                                    factorySellOtherAdapter.notifyDataSetChanged();
                                }else if(code ==501){
                                    orderData = new ArrayList<>();
                                    jsonArrays = new JSONArray();
                                    refresh_view.loadmoreView.setVisibility(View.GONE);
                                    tv_over.setVisibility(View.VISIBLE);

                                    if (jsonArrays.length() > 0){
                                        orderData = JSON.parseArray(jsonArrays.toString(),FactorySellBean.class);
                                    }
                                    factorySellOtherAdapter.setData(orderData);
                                    listview.setAdapter(factorySellOtherAdapter);
                                    ListViewUtils.setListViewHeightBasedOnChildren(listview);
                                    factorySellOtherAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Anything but a 200 reply, including an empty response, undoes the
                        // increment from onLoadMore so that page is retried later; page 1 is never
                        // decremented.
                        if (!loaded && currentPage > 1) {
                            currentPage--;
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");  //获取上一次刷新的时间
        pullToRefreshLayout.setRefreshTime(time_content); //将上一次刷新时间显示到屏幕
        // The reload is delayed by 2000 ms, and the refresh is marked successful as soon as the
        // request is issued.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Skips the reload if the activity is finishing by the time the delay ends.
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);//更新成功了
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        // Saved immediately, before the delayed reload, so the following pull displays this pull's
        // time.
        String tiem = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime",tiem);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A short or not-yet-loaded last page means no request is made and the layout is told
        // there is no more data.
        if (lens < pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()){
                        // Raised before loadData so the request targets the next page; the
                        // callback lowers it again if the load fails.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                }
            }, 1000);
        }
    }
}
