/*
 * Shows one page-by-page list of records that a factory account gets from the
 * business_spell_detail endpoint, with pull-to-refresh and load-more. onCreateView builds the
 * views and starts the first request; onRefresh reloads page 1, and onLoadMore moves currentPage
 * forward before calling loadData. loadData appends each page's raw JSON rows to jsonArrays and
 * parses the whole array again, so the adapter always shows every page loaded so far. The size of
 * the last page (lens) compared with pageSize decides whether the load-more footer or the end
 * label is shown, and whether onLoadMore asks for another page.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrder2Activity;
import com.dratelio.caiyaowang.adapter.FactoryAfterSaleSpllAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryAfterSaleSpellBean;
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

public class FactoryAfterSaleSpllOrderFragment extends BaseFragment
        implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private ListView listview;
    private PullToRefreshLayout refresh_view;
    private Activity context;
    private MyProcessDialog dialog;
    private FactoryAfterSaleSpllAdapter factoryAfterSaleSpllAdapter;
    /**
     * Replaced on each successful response by parsing all of jsonArrays, so it holds every row of
     * every page fetched since the last reload of page 1.
     */
    private List<FactoryAfterSaleSpellBean> orderData;
    private TextView tv_over;
    private int pageSize = 20;
    /**
     * Page number sent with the next request. It is set to 1 before a full reload and raised
     * before a load-more; loadData lowers it again if that page fails.
     */
    private int currentPage = 1;
    private BaseApplication application;
    /**
     * Raw rows from all fetched pages, in arrival order; it is reset only when page 1 loads or the
     * server answers 501.
     */
    private JSONArray jsonArrays = new JSONArray();
    private String time_content = "";
    /**
     * Row count of the most recent page. It starts at 0, so a load-more before the first response
     * reports that there is nothing more.
     */
    private int lens; //条数

    private SharedPreferences sp;
    private Handler mHandler;
    private int cid;

    public FactoryAfterSaleSpllOrderFragment() {

    }

    @SuppressLint("ValidFragment")
    public FactoryAfterSaleSpllOrderFragment(int cid) {
        this.cid = cid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_aftersale_spll, container, false);
        initView();
        // The dialog is created in initView, so initView has to run first; every response path in
        // loadData dismisses it.
        dialog.show();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        bindClick();

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for initView (dialog, preferences, adapter) and the response callbacks; Android
        // calls onAttach before onCreateView, so it is set by the time initView runs.
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        dialog = new MyProcessDialog(context);

        listview = (ListView) view.findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // loadData shows or hides this footer view through the field, so it must be looked up
        // before the first response comes back.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // This preferences file only holds the "lastTime" string that onRefresh reads and writes.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);

        application = (BaseApplication) BaseApplication.getInstance();
        factoryAfterSaleSpllAdapter = new FactoryAfterSaleSpllAdapter(context);
    }

    private void loadData() {
        List<Parameter> map = new ArrayList<>();
        map.add(new Parameter("token", application.getToken()));
        map.add(new Parameter("page", currentPage));
        // The cid sent here is the static FactorySpellOrder2Activity.cid.
        map.add(new Parameter("cid", FactorySpellOrder2Activity.cid));
        map.add(new Parameter("type", "2"));
        final String path = "http://api.shop.example:81/api/business_spell_detail";

        HttpManager.getInstance().post(map, path, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Stays false for an empty body, an unknown code or a parse failure; in any of
                // those cases a load-more page number is rolled back below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                            // Page 1 starts a new accumulation. A later page keeps jsonArrays and
                            // only clears orderData, which is rebuilt from the full array right
                            // after.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();
                            } else {
                                orderData.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                // Example: page 1 gives 20 rows and page 2 gives 7, so jsonArrays
                                // holds 27 and orderData becomes those 27 beans. When the array is
                                // empty, orderData stays the empty list made above.
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryAfterSaleSpellBean.class);
                            }
                            // A page shorter than pageSize counts as the last one: with 7 rows the
                            // footer is hidden and the end label shown; with exactly 20 the footer
                            // stays, even if the next page turns out empty.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factoryAfterSaleSpllAdapter.setData(orderData);
                            listview.setAdapter(factoryAfterSaleSpllAdapter);
                            // The height is measured after the adapter has the new data, so the
                            // list is sized to fit every row.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryAfterSaleSpllAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            loaded = true;
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactoryAfterSaleSpellBean.class);
                            }
                            factoryAfterSaleSpllAdapter.setData(orderData);
                            listview.setAdapter(factoryAfterSaleSpllAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            factoryAfterSaleSpllAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        loaded = false;
                        Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // Example: a load-more raised currentPage to 3 and its response failed, so the
                // page goes back to 2 and the next load-more asks for 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage = currentPage - 1;
                }
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

        String label = DateFormatUtils.getCurrentTimeTwo();
        // Shows the time saved by the previous refresh; the current time is saved below for the
        // next one.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);

        // After 2 seconds, reloads from page 1 on the thread that called onRefresh, unless the
        // activity is finishing.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    // 千万别忘了告诉控件刷新完毕了哦！
                    currentPage = 1;
                    loadData();
                    // The control is told the refresh is done as soon as loadData returns, without
                    // waiting for the response.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", label);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 在此执行 上拉刷新的操作
        if (lens < pageSize) {
            // The last page held fewer than 20 rows, so no request is made.
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // The page is raised before the request; loadData lowers it again if the
                        // response is not usable.
                        currentPage = currentPage + 1;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }


    private void bindClick() {

    }

    /**
     * On a broadcast whose "name" extra is "updata", reloads the current page with the same
     * currentPage.
     */
    public class OrderFinishFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getExtras().getString("name");
            if ("updata".equals(data)) {
                loadData();
            }

        }
    }
}
