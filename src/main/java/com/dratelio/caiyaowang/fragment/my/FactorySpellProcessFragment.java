/*
 * Shows the pages of in-progress spell orders for the cid held in FactorySpellOrder2Activity,
 * requested from the server with type "1". Building the view registers a receiver and loads page
 * 1. Refresh, load-more and an "updata" broadcast all go through loadData, which adds each page's
 * raw items to jsonArrays and parses the whole array again for the adapter. The receiver is
 * registered once per created view and removed in onDestroyView, so the two calls must stay
 * paired.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrder2Activity;
import com.dratelio.caiyaowang.adapter.FactorySpellProcessAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactorySpellOrder2;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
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
 * 拼团中
 */
public class FactorySpellProcessFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private View view;
    private Activity context;
    private NoScrollListView listView;
    private MyProcessDialog dialog;
    private BaseApplication application;
    private IntentFilter intentFilter;
    private OrderFinishFragmentReceiver receiver;
    private SharedPreferences sp;
    private PullToRefreshLayout refresh_view;
    private String time_content = "";
    private Handler mHandler;
    private TextView tv_over;
    private int pageSize = 20;//每页显示数据个数
    private int currentPage = 1;//当前页面
    /**
     * Size of the last successful page. Load-more only requests another page when this equals or
     * exceeds pageSize, and before the first page arrives it is 0.
     */
    private int lens;
    /**
     * Every raw item loaded since the last page-1 reset; orderData is rebuilt from all of it after
     * each page.
     */
    private JSONArray jsonArrays = new JSONArray();
    private List<FactorySpellOrder2> orderData;
    private FactorySpellProcessAdapter factorySpellProcessAdapter;//拼团中数据适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_spell_process, container, false);
        // Takes the activity here as well as in onAttach, so initView has a context even when it
        // runs straight after creation.
        context = getActivity();
        initView();
        bindClick();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        return view;
    }

    private void initView() {
        dialog = new MyProcessDialog(context);

        listView = (NoScrollListView) view.findViewById(R.id.listView);

        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Gives the layout its load-more footer, which the response handler shows or hides.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);

        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Uses the same "lastRefreshTime" file and "lastTime" key as the completed-orders
        // fragment, so both show one shared time.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);

        application = (BaseApplication) BaseApplication.getInstance();

        factorySpellProcessAdapter = new FactorySpellProcessAdapter(context);

        // There is one registration per view. onDestroyView undoes it, so each new view registers
        // afresh without doubling up.
        receiver = new OrderFinishFragmentReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.FactorySpellShippedFragment");
        context.registerReceiver(receiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }

    private void bindClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    /**
     * Requests page currentPage. A 200 reply adds to the list, a 501 reply empties it, and other
     * codes or parse errors leave it unchanged. Afterwards a failed page is undone and the dialog
     * is closed.
     */
    private void loadData() {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("page", currentPage));
        params.add(new Parameter("type", "1"));
        params.add(new Parameter("cid", FactorySpellOrder2Activity.cid));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/business_spell_detail", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, final String resultStr, Exception e) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);

                        int code = jsonObject.getInt("code");
                        jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("data");

                            // Page 1 discards earlier items. A later page keeps jsonArrays,
                            // because orderData is parsed again from the whole array below.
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

                            // Example: pages of 20 and 12 items leave 32 in jsonArrays, all parsed
                            // into orderData. An empty array leaves orderData as the empty list.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellOrder2.class);
                            }
                            // A page under 20 items is the last one, so the footer is hidden and
                            // tv_over is shown. A full page keeps load-more available.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            factorySpellProcessAdapter.setData(orderData);
                            listView.setAdapter(factorySpellProcessAdapter);
                            factorySpellProcessAdapter.notifyDataSetChanged();

                        } else if (code == 501) {
                            // A 501 reply clears all loaded rows and shows the end state, on any
                            // page.
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellOrder2.class);
                            }

                            factorySpellProcessAdapter.setData(orderData);
                            listView.setAdapter(factorySpellProcessAdapter);
                            factorySpellProcessAdapter.notifyDataSetChanged();
                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Undoes the currentPage++ from onLoadMore when that page did not load, so a retry
                // asks for the same page again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Displays the time saved by the previous refresh, then saves the current one further
        // below, before the reload has run.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Reloads page 1 after 2 seconds unless the activity is finishing, and marks the refresh
        // done as soon as the request is sent.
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
        String CurrentTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", CurrentTime);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Reports no more pages without a request while the last page was short; otherwise the
        // next page is fetched after 1 second.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters on every view teardown, matching the registration made in initView when the
        // view was created.
        context.unregisterReceiver(receiver);
    }

    /**
     * Resets to page 1 and reloads when the "name" extra is "updata", so another screen can make
     * this list fetch again.
     */
    public class OrderFinishFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String value = bundle.getString("name");
            if ("updata".equals(value)) {
                currentPage = 1;
                loadData();
            }
        }
    }

}
