/*
 * Shows a paged list of entries fetched with type "1" and renders every page received so far.
 * loadData posts the token and currentPage, then appends the returned array to jsonArrays. It then
 * rebinds the adapter with the whole parsed list. onRefresh, onLoadMore and a broadcast receiver
 * each set currentPage and then call loadData, while lens, the size of the last page, decides
 * whether more pages are offered. initView depends on the context captured in onAttach, and
 * onDestroy unregisters the receiver that initView registers.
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
import com.dratelio.caiyaowang.adapter.FactorySpellWaitAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactorySpellWait;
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

public class FactorySpellWaitFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private View view;
    private NoScrollListView listView;
    private List<FactorySpellWait> orderData;
    private Activity context;
    private FactorySpellWaitAdapter factorySpellWaitAdapter;
    private OrderFinishFragmentReceiver receiver;
    private IntentFilter intentFilter;
    private BaseApplication application;
    private MyProcessDialog dialog;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private Handler mHandler;
    private SharedPreferences sp;
    private String time_content = "";
    /**
     * Item count of the most recent successful page; it starts at 0, so a load-more gesture before
     * the first response gets NO_MORE.
     */
    private int lens;
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Raw items of every page loaded since the last reset to page 1; on code 200 orderData is
     * parsed from this whole array, not from the latest page alone.
     */
    private JSONArray jsonArrays = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_factory_spell_wait, container, false);
        initView();
        bindClick();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        return view;
    }

    private void initView() {

        dialog = new MyProcessDialog(context);
        dialog.show();

        listView = (NoScrollListView) view.findViewById(R.id.listView);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Used here only for the lastTime key that onRefresh reads and writes.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();

        factorySpellWaitAdapter = new FactorySpellWaitAdapter(context);

        // The null check keeps a rebuilt view from registering a second receiver; the one instance
        // stays registered until onDestroy.
        if (receiver == null) {
            receiver = new OrderFinishFragmentReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.dratelio.caiyaowang.fragment.my.FactoryGeneralFinishFragment");
            //注册广播
            context.registerReceiver(receiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
        }

    }

    private void bindClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void loadData() {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("page", currentPage));
        list.add(new Parameter("type", "1"));
        // No page size is sent; the screen compares the returned count with pageSize to decide
        // whether another page exists.
        HttpManager.getInstance().post(list, "http://api.herbmart.example:81/api/business_spell", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int id, String result, Exception e) {
                // Set only once the code reads 200; an empty body, a JSON error before that point,
                // or any other code leaves it false.
                boolean loaded = false;
                if (!StringUtil.isEmpty(result)) {
                    JSONObject jsonObject1 = null;
                    try {
                        jsonObject1 = new JSONObject(result);
                        int code = jsonObject1.getInt("code");
                        jsonObject1.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                            JSONArray jsonArray = jsonObject2.getJSONArray("data");
                            // Page 1 starts a fresh accumulation and later pages are appended.
                            // Example: 45 items arrive as 20, 20 and 5; after the third page
                            // jsonArrays holds 45 and the adapter shows all 45.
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
                                orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellWait.class);
                            }
                            // A short page marks the end: with pageSize 20, a page of 5 hides the
                            // load-more footer and shows the end text, while a full page of 20
                            // keeps loading enabled.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            factorySpellWaitAdapter.setData(orderData);
                            listView.setAdapter(factorySpellWaitAdapter);
                            factorySpellWaitAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellWait.class);
                            }
                            factorySpellWaitAdapter.setData(orderData);
                            listView.setAdapter(factorySpellWaitAdapter);
                            factorySpellWaitAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Rolls back the page that a failed load-more advanced to, so the next gesture
                // retries it; a failed page 3 leaves currentPage at 2, and the next onLoadMore
                // asks for 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Closes the progress dialog shown in initView at the end of the callback.
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the time saved by the previous refresh, because the new time is stored
        // only after this read.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // 下拉刷新操作
        new Handler() {
            // Runs after the 2000 ms delay; if the activity is finishing, nothing is loaded and
            // refreshFinish is not called.
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    // The control is told the refresh finished as soon as the request is sent; the
                    // list changes later, when the response arrives.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTima = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTima);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // lens < pageSize means the last page was short, so no request is made.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // 加载操作
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context that initView uses for the dialog, preferences and receiver
        // registration, since onAttach runs before onCreateView.
        this.context = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播
        if (receiver != null) {
            // Unregisters from the same activity that registered it in initView.
            context.unregisterReceiver(receiver);
        }
        // Stops the adapter's timers as part of teardown.
        if (factorySpellWaitAdapter != null)
            factorySpellWaitAdapter.cancelAllTimers();
    }

    /**
     * Handles broadcasts for the action registered in initView and reloads from page 1 when the
     * extra name equals "updata"; other values are ignored.
     */
    public class OrderFinishFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String name = bundle.getString("name");
            if ("updata".equals(name)) {
                currentPage = 1;
                loadData();
            }
        }
    }
}
