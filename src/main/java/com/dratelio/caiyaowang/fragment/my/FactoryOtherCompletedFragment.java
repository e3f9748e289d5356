/*
 * Lists orders requested with type "3" page by page, with pull-to-refresh for page 1 and load-more
 * for the pages after it. initView sets up the widgets and the adapter, and onCreateView then
 * fetches page 1. The response callback keeps the raw items of every loaded page in jsonArrays,
 * re-parses them all into FactoryOtherBean objects and rebinds the adapter. lens, the length of
 * the latest page, tells onLoadMore whether to fetch further. currentPage moves forward in
 * onLoadMore and is moved back when that page fails to load.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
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
import com.dratelio.caiyaowang.adapter.FactoryOtherOrderCompletedAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryOtherBean;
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

/**
 * 厂家订单列表，type 为 3
 */
public class FactoryOtherCompletedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    private View view;
    private Activity context;
    private BaseApplication application;
    private MyProcessDialog dialog;
    private SharedPreferences sp;
    /**
     * Refresh-header text, made from the string resource and the stored "lastTime" value.
     */
    private String time_content = "";
    private Handler mHandler;
    /**
     * lens counts the items in the last successful page and is 0 until the first reply, which
     * makes load-more report no more data before then.
     */
    private int pageSize = 20,currentPage = 1,lens;
    /**
     * Accumulates the raw items of pages 1 through currentPage and is reset when page 1 loads.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Adapter data, re-parsed from jsonArrays after each successful response.
     */
    private List<FactoryOtherBean> orderData;
    private TextView tv_over;


    private LinearLayout frag_pro;
    private ListView listview;
    private PullToRefreshLayout refresh_view;
    private FactoryOtherOrderCompletedAdapter factoryOtherOrderCompletedAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.factory_other_completed_fragment, container, false);

        initView();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        bindClick();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(){

        dialog = new MyProcessDialog(context);

        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        listview = (ListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Kept on the layout so that the response callback can toggle the load-more footer.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Preference file holding the previous refresh time under "lastTime".
        sp = context.getSharedPreferences("lastRefreshTime", Activity.MODE_PRIVATE);

        application = (BaseApplication) BaseApplication.getInstance();

        factoryOtherOrderCompletedAdapter = new FactoryOtherOrderCompletedAdapter(context,frag_pro);
    }

    /**
     * Sends the token, currentPage and type "3" with request code 0; the callback updates the
     * list.
     */
    private void loadData() {

        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token",application.getToken()));
        list.add(new Parameter("page",currentPage));
        list.add(new Parameter("type","3"));
        HttpManager.getInstance().post(list, "http://api.orders.example:81/api/business_order", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
// True only after a code-200 reply; every other outcome lets the page be rolled back afterwards.
boolean loaded = false;

                if (!StringUtil.isEmpty(resultJson)){
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);

                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // A 200 reply appends the page, a 501 reply clears the list, and any other
                        // code changes nothing.
                        if (code == 200){
loaded = true;

                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONArray array = object.getJSONArray("data");

                            // Loading page 1 starts the accumulation over; higher pages add to it.
                            if (currentPage <= 1){
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            }else {
                                orderData.clear();
                            }

                            lens = array.length();
                            for (int i = 0;i < array.length();i++){
                                jsonArrays.put(array.get(i));
                            }

                            if (jsonArrays.length() > 0){
                                // Everything accumulated is parsed again, so pages of 20 and 5
                                // items give the adapter 25 beans.
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryOtherBean.class);
                            }

                            // With pageSize 20, a page of 20 keeps the footer, and anything
                            // shorter, such as 4, hides it and shows tv_over.
                            if (lens < pageSize){
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            }else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            factoryOtherOrderCompletedAdapter.setData(orderData);
                            listview.setAdapter(factoryOtherOrderCompletedAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryOtherOrderCompletedAdapter.notifyDataSetChanged();

                        }else if (code == 501){

                            // A 501 reply is shown as an empty list with the end marker visible.
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();

                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0){
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryOtherBean.class);
                            }

                            factoryOtherOrderCompletedAdapter.setData(orderData);
                            listview.setAdapter(factoryOtherOrderCompletedAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryOtherOrderCompletedAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // Moves back one page so that a later load-more retries it; unlike the
                        // type "4" list, no message is shown.
                        if (currentPage > 1){
                            currentPage--;
                        }
                    }
                }
                // Reverses the onLoadMore increment for any response that did not load, so the
                // page number matches what is shown.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Displays the previous refresh time, stores the current time straight away, and reloads page
     * 1 after 2000 ms.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Skips loading if the activity is already finishing when the delayed message
                // fires.
                if (!context.isFinishing()){
                    // 千万别忘了告诉控件刷新完毕了哦！
                    currentPage = 1;
                    loadData();
                    // Completion is reported right after the request is sent, before its reply
                    // arrives.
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

        // A full last page (lens 20) schedules the next page after 1000 ms, while a shorter one,
        // or 0 before any reply, ends with NO_MORE.
        if (lens < pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!context.isFinishing()){
                        // 千万别忘了告诉控件加载完毕了哦！
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

    private void bindClick() {

    }
}
