/*
 * Shows a paged member rebate list with pull-to-refresh and load-more, following the same
 * accumulate-and-reparse flow as the business list screen. loadData sends the token and
 * currentPage, appends each returned page to jsonArrays, re-parses the whole array into orderData
 * and rebinds the adapter. A loaded flag decides whether a load-more page number is stepped back
 * after the response. Here the list is a NoScrollListView, the adapter also receives the frag_pro
 * view, and the callback shows no messages and adds no item clicks.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MsgVipAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgFactoryVip;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgVipActivity extends AppCompatActivity implements PullToRefreshLayout.OnRefreshListener {

    private Activity context;
    private BaseApplication application;
    private String time_content = "";
    private SharedPreferences sp;
    private Handler mHandler;
    private PullToRefreshLayout refresh_view1;
    private TextView tv_over1;
    /**
     * Item count of the most recent page with code 200; onLoadMore and the callback compare it
     * with pageSize.
     */
    private int lens;

    private NoScrollListView listview;
    private List<MsgFactoryVip> orderData;
    private MsgVipAdapter msgVipAdapter;
    /**
     * Never sent to the server; it only marks what counts as a full page, so 50 items keeps
     * load-more open.
     */
    private int pageSize = 50;
    private int currentPage = 1;

    /**
     * Every raw item received since the last page-1 load; orderData is re-parsed from this array,
     * not from the latest page alone.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MyTitleLayout my_title;
    private MyProcessDialog dialog;
    private LinearLayout frag_pro;

    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_vip);


        // initView has to run before loadData, because the request needs application and the
        // callback needs dialog, views and adapter.
        initView();
        loadData();


    }
    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("会员共享返利");

        // context is assigned here, before the dialog and the preferences lookup below use it.
        context = this;
        dialog = new MyProcessDialog(context);


        listview = (NoScrollListView) findViewById(R.id.listview1);
        frag_pro = (LinearLayout) findViewById(R.id.frag_pro);
        refresh_view1 = (PullToRefreshLayout) findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // The footer is stored on the layout's public field so the callback can toggle it for each
        // page.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) findViewById(R.id.tv_over1);
        tv_over1.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);

        application = (BaseApplication) BaseApplication.getInstance();

        // The adapter also gets the frag_pro layout in addition to the context.
        msgVipAdapter = new MsgVipAdapter(context, frag_pro);


    }


    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("page", currentPage));

        HttpManager.getInstance().get(parameters, "http://api.pharmamall.example:81/api/member_reback", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestID, String result, Exception error) {
                // Set as soon as the code is 200, before the data is read. Any other code,
                // including 501, and an empty result or a JSON error before that point leave it
                // false, and the check below then rolls back a load-more page.
                boolean loaded = false;
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject objAll = new JSONObject(result);
                        int code = objAll.getInt("code");
                        String mag = objAll.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject jsonObject = objAll.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // A first page resets the accumulation; later pages only clear
                            // orderData, which is rebuilt from all accumulated items just below.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();

                            } else {
                                orderData.clear();
                            }
                            // lens reflects only this page, e.g. 50 even when jsonArrays already
                            // holds 100 items after two pages.
                            lens = jsonArray.length();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                jsonArrays.put(jsonArray.get(j));
                            }

                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryVip.class);
                            }


                            // Fewer items than pageSize means no further page, so the footer is
                            // hidden and the end marker shown.
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }



                            msgVipAdapter.setData(orderData);
                            listview.setAdapter(msgVipAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgVipAdapter.notifyDataSetChanged();
                        }
                        else if (code == 501) {//订单无
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgFactoryVip.class);
                            }

                            msgVipAdapter.setData(orderData);
                            listview.setAdapter(msgVipAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            msgVipAdapter.notifyDataSetChanged();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Page 1 is never stepped back; a failed page 3 returns currentPage to 2, so the
                // next load-more requests page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();

            }
        });

    }


    /**
     * Shows the stored refresh time in the header. After 2 s it reloads from page 1 and reports
     * success; the current time is saved immediately for the next pull.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        // 设置下拉刷新文本
        pullToRefreshLayout.setRefreshTime(time_content);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // No request is started if the activity is already finishing when the delay ends.
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);// 千万别忘了告诉控件刷新完毕了哦！
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        editor.commit();
    }

    /**
     * A short last page makes this report NO_MORE without a request; otherwise currentPage is
     * advanced after 1 s and loaded.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        currentPage += 1;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);// 千万别忘了告诉控件刷新完毕了哦！
                    }
                }
            }, 1000);

        }
    }
}
