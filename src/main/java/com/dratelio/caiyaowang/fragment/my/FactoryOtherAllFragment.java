/*
 * Shows a paged list of orders from a remote endpoint in a ListView that is resized to its rows,
 * with pull-to-refresh and load-more. onAttach stores the activity, and initView shows a progress
 * dialog and binds the views. loadData posts the token, page number and an empty type; its
 * callback appends each page to jsonArrays, re-parses the whole accumulation into FactoryOtherBean
 * items and resizes the list. The dialog is shown once in initView and dismissed at the end of
 * every callback. onRefresh reloads from page 1 after two seconds, and onLoadMore asks for the
 * next page after one second, only when the last page was full.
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
import com.dratelio.caiyaowang.adapter.FactoryOtherOrderAllAdapter;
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

public class FactoryOtherAllFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {


    private Activity context;
    private View view;
    private LinearLayout frag_pro;
    private TextView tv_over;
    private ListView listview;
    private FactoryOtherOrderAllAdapter factoryOtherOrderAllAdapter;
    private List<FactoryOtherBean> orderData;
    private MyProcessDialog dialog;
    private BaseApplication application;
    private PullToRefreshLayout refresh_view;
    private SharedPreferences sp;
    private Handler mHandler;
    private String time_content = "";
    /**
     * Page length the code assumes from the server; fewer rows than this marks the last page.
     */
    private int pageSize = 20;
    /**
     * Rows in the latest page; it is 0 before the first successful response.
     */
    private int lens;
    /**
     * Page requested by loadData; the callback reads it when the response arrives.
     */
    private int currentPage = 1;
    /**
     * Raw rows of all pages received since the last reset to page 1.
     */
    private JSONArray jsonArrays = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.factory_other_all_fragment, container, false);
        initView();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        bindClick();
        return view;
    }

    /**
     * Stores the activity before onCreateView runs, because initView needs it for the dialog, the
     * preferences and the adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        // This dialog covers only the first load; refresh and load-more do not show it again.
        dialog = new MyProcessDialog(context);
        dialog.show();
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        listview = (ListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();
        factoryOtherOrderAllAdapter = new FactoryOtherOrderAllAdapter(context, frag_pro);

    }

    private void loadData() {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("page", currentPage));
        list.add(new Parameter("type", ""));
        HttpManager.getInstance().post(list, "http://api.shop.example:81/api/business_order", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int i, String resonse, Exception e) {
                // Set only after the code 200 branch finishes, so a JSON error partway through
                // leaves it false.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resonse)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resonse);
                        int code = jsonObject.getInt("code");
                        String errmsg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                            // Page 1 starts a fresh accumulation and later pages append to it. For
                            // example, 20 rows on page 1 and 5 on page 2 give 25 rows in the list.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<FactoryOtherBean>();
                            } else {
                                // Cleared because a parse of the whole accumulation replaces it
                                // below.
                                orderData.clear();
                            }
                            lens = jsonArray.length();
                            for (int x = 0; x < jsonArray.length(); x++) {
                                jsonArrays.put(jsonArray.get(x));
                            }
                            if (jsonArrays.length() > 0)
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryOtherBean.class);
                            // A short page hides the footer and shows the end marker; with the
                            // 5-row page above, lens is 5, which is below 20.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            // The adapter is set again with the full list, then ListViewUtils sets
                            // the list height from its rows before the adapter is notified.
                            factoryOtherOrderAllAdapter.setData(orderData);
                            listview.setAdapter(factoryOtherOrderAllAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryOtherOrderAllAdapter.notifyDataSetChanged();
                            loaded = true;
                        } else if (code == 501) {
                            orderData = new ArrayList<FactoryOtherBean>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0)
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryOtherBean.class);
                            factoryOtherOrderAllAdapter.setData(orderData);
                            listview.setAdapter(factoryOtherOrderAllAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryOtherOrderAllAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // A response that did not finish the code 200 branch moves the counter back one
                // page, so the next load-more asks for the same page again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
             // Runs for every response, empty or failed too, so the first-load dialog closes
             // whatever the outcome.
             dialog.dismiss();

            }
        });
    }

    private void bindClick() {
    }

    @Override

    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Reads the previous refresh time before it is overwritten below.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Reloads from page 1 after a two-second delay, and nothing runs if the activity is
        // finishing. refreshFinish is reported as soon as loadData starts, not when the data
        // arrives.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (context.isFinishing()) {
                    return;
                }
                currentPage = 1;
                loadData();
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 2000);
        /*---------------------SharedPreferences重新设置更新时间-----------------------*/
        String currentTime = DateFormatUtils.getCurrentTimeTwo();
        // Saves the current time straight away; it becomes the header text on the next pull.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTime);
        editor.commit();
    }


    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // The last page was short, or nothing has loaded yet (lens is 0), so no further page is
        // requested.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After one second the next page is requested. Success is reported before the response
            // arrives, and the callback steps currentPage back if the load fails.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context.isFinishing()) {
                        return;
                    }
                    currentPage++;
                    loadData();
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }, 1000);
        }

    }
}
