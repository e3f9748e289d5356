/*
 * Shows a paged list of factory help orders of every type, fetched from the business help endpoint
 * with an empty type filter. Creating the view builds the widgets and requests page 1.
 * Pull-to-refresh resets to page 1 and load-more advances the page, each after a short delay.
 * Every response is handled in the shared callback in loadData. Each page is appended to
 * jsonArrays, the whole accumulated array is re-parsed into orderData, and the result is handed to
 * the adapter. The size of the last page (lens) decides whether more pages are offered.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryOrderAllAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryAllOrder;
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
 * 工厂求助 全部
 */
public class FactoryHelpAllFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{

    /**
     * Activity captured in onAttach; initView needs it for the dialog, preferences and adapter,
     * which works because onAttach runs before onCreateView.
     */
    private Activity context;
    private View view;
    private LinearLayout frag_pro;

    private PullToRefreshLayout refresh_view;
    private String time_content = "";
    private SharedPreferences sp;

    private Handler mHandler;
    private TextView tv_over;

    private FactoryOrderAllAdapter factoryOrderAllAdapter;
    private View view1;
    private ListView listview;
    private List<FactoryAllOrder> orderData;

    /**
     * Raw JSON items of every page loaded since the last page-1 load; it is the single source
     * re-parsed into orderData on each response.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MyProcessDialog dialog;
    private BaseApplication application;
    /**
     * Item count of the most recent successful page; both the footer visibility and onLoadMore
     * compare it to pageSize.
     */
    private int lens;
    /**
     * Page length used to detect the last page: a page with fewer than 20 items is taken as the
     * final one.
     */
    private int pageSize = 20;
    /**
     * One-based page to request next; load-more increments it before the call and the response
     * callback rolls it back if the call fails.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so root layout params from the XML are not applied against the
        // container.
        view = View.inflate(getContext(), R.layout.fragment_factory_help_all, null);
        initView();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        bindClick();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadData() {
        // Shown before every request, including refresh and load-more, and dismissed at the end of
        // the response callback whatever the outcome.
        dialog.show();
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("page", currentPage));
        list.add(new Parameter("type", ""));
        HttpManager.getInstance().post(list, "http://api.pharmacy-market.example:81/api/business_help", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Stays false for an empty body, a code other than 200, or a JSON error, which
                // triggers the page rollback below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        // Read only for its side effect: a response without "msg" throws
                        // JSONException and is treated as not loaded.
                        object.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONArray jsonArray = object.getJSONObject("data").getJSONArray("data");
                            // Page 1 starts a fresh accumulator, while later pages keep jsonArrays
                            // and only drop the parsed list, since it is rebuilt from the full
                            // array below.
                            if(currentPage>1){
                                orderData.clear();
                            }else{
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // Parsing is skipped when nothing has accumulated, leaving orderData
                            // as the empty list made above.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryAllOrder.class);
                            }
                            // Example: a page of 20 keeps the load-more footer visible and hides
                            // tv_over, while a page of 7 hides the footer and shows tv_over.
                            if(lens<pageSize){
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            }else{
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryOrderAllAdapter.setData(orderData);
                            // Re-setting the adapter and recomputing the height lets the ListView
                            // show every row at full height, as it presumably sits inside the
                            // pull-to-refresh container.
                            listview.setAdapter(factoryOrderAllAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryOrderAllAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            // Code 501 empties the list and shows tv_over. Unlike 200, it leaves
                            // loaded false, so a page above 1 is rolled back.
                            orderData = new ArrayList<FactoryAllOrder>();
                            jsonArrays = new JSONArray();

                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryAllOrder.class);
                            }
                            factoryOrderAllAdapter.setData(orderData);
                            listview.setAdapter(factoryOrderAllAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryOrderAllAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Example: load-more raises the page from 2 to 3, the request fails, and the page
                // returns to 2 so the next load-more asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                dialog.dismiss();
            }
        });
    }

    private void initView() {
        dialog = new MyProcessDialog(context);
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);

        listview = (ListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // The layout's load-more footer is fetched explicitly and stored on the widget, so
        // loadData can toggle its visibility directly.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // The "lastRefreshTime" file holds the "lastTime" string shown in the refresh header and
        // updated by onRefresh.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();

        view1 = view.findViewById(R.id.view1);
        // The adapter receives view1 from this fragment's layout along with the Activity.
        factoryOrderAllAdapter = new FactoryOrderAllAdapter(context,view1);
    }

    private void bindClick() {}

    @Override
    public void onRefresh(final PullToRefreshLayout view) {
        // Shows the time stored by the previous refresh, because the current time is written only
        // after the header text is built.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        view.setRefreshTime(time_content);
        // A Handler created here is bound to the UI thread. After 2000 ms it reloads page 1 unless
        // the Activity is finishing.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    view.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);

        // Saved now, so the next pull shows this refresh's time.
        String date = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", date);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout view) {
        // When the last page was short, the footer finishes as NO_MORE with no request. Otherwise
        // the next page is requested after a 1000 ms delay.
        if(lens<pageSize){
            view.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else{
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        currentPage= currentPage+1;
                        loadData();
                        view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
