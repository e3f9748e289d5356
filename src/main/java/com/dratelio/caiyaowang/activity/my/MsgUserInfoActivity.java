/*
 * Shows a paged list of business records for the current user, with pull-to-refresh and load-more.
 * onCreate builds the views, starts the first request and then wires item clicks. loadData sends
 * the token and currentPage, and its callback appends each page's raw JSON items to jsonArrays,
 * re-parses the whole accumulated array into orderData and rebinds the adapter. onRefresh goes
 * back to page 1 after a delay, which makes the callback start a fresh accumulation. onLoadMore
 * moves to the next page only when the last response was a full page, so lens, currentPage,
 * jsonArrays and orderData are state shared by all these callbacks.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MsgBusinessAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgBusinessList;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgUserInfoActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private Activity context;
    private BaseApplication application;
    private String time_content = "";
    private SharedPreferences sp;
    private Handler mHandler;
    private PullToRefreshLayout refresh_view1;
    private TextView tv_over1;
    /**
     * Item count of the most recent successful page; compared with pageSize both in the callback
     * and in onLoadMore to decide whether another page may exist.
     */
    private int lens;
    private ListView listview1;
    private List<MsgBusinessList> orderData;
    private MsgBusinessAdapter msgBusinessAdapter;
    /**
     * Only compared against lens and never sent with the request, so it has to match the page size
     * the server actually uses: a page of 50 keeps load-more open, a page of 37 ends it.
     */
    private int pageSize = 50;
    /**
     * One-based page sent with each request; any value of 1 or less makes the callback discard
     * what was accumulated.
     */
    private int currentPage = 1;

    /**
     * Raw items from every page received since the last first-page load, in arrival order;
     * orderData is rebuilt from it so the list shows all pages so far.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MyTitleLayout my_title;

    private MyProcessDialog dialog;

    private View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_user_info);
        context = this;

        // initView must run first because loadData reads application for the token, and its
        // callback uses the dialog, views and adapter created there.
        initView();
        loadData();
        bindClick();
    }


    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("客户信息");

        dialog = new MyProcessDialog(context);
        // The dialog is shown once here and dismissed at the end of the loadData callback.
        dialog.show();

        listview1 = (ListView) findViewById(R.id.listview1);
        refresh_view1 = (PullToRefreshLayout) findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // The footer is looked up inside the refresh layout and stored on its public field so the
        // callback can hide or show it per page.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) findViewById(R.id.tv_over1);
        // The end marker starts visible, before any page size is known.
        tv_over1.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // This preference file only keeps the last pull-to-refresh time shown in the refresh
        // header.
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);

        application = (BaseApplication) BaseApplication.getInstance();

        msgBusinessAdapter = new MsgBusinessAdapter(context);

    }

    private void bindClick() {
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes orderData directly because the adapter was given that same
                // list; the record id is passed on as a string extra.
                Intent intent = new Intent(context, MsgBueinessListActivity.class);
                intent.putExtra("id", "" + orderData.get(position).getId());
                startActivity(intent);
            }
        });

    }

    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("page", currentPage));

        HttpManager.getInstance().get(parameters, "http://api.pharmamall.example:81/api/partner_business_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestID, String result, Exception error) {
                // An empty result counts as a failure: during load-more the page number is stepped
                // back, so page 3 failing leaves currentPage at 2 and the next load-more asks for
                // 3 again.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject objAll = new JSONObject(result);
                        // getInt and getString throw JSONException when a key is missing, which
                        // lands in the catch and shows the generic failure toast.
                        int code = objAll.getInt("code");
                        String mag = objAll.getString("msg");
                        if (code == 200) {
                            JSONObject jsonObject = objAll.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // The first page drops all accumulated items. Later pages keep
                            // jsonArrays and only clear orderData, because orderData is rebuilt
                            // below from the whole accumulated array.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<>();

                            } else {
                                orderData.clear();
                            }
                            // lens counts only this page: after page 1 and page 2 each return 50
                            // items, jsonArrays holds 100 while lens is 50.
                            lens = jsonArray.length();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                jsonArrays.put(jsonArray.get(j));
                            }

                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgBusinessList.class);
                            }


                            // A short page is taken as the last one, so the footer is hidden and
                            // the end marker shown; a full page of 50 shows the footer again.
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }




                            msgBusinessAdapter.setData(orderData);
                            // The adapter is set again on each response, and the list height is
                            // recalculated only after the new data is in place.
                            listview1.setAdapter(msgBusinessAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            msgBusinessAdapter.notifyDataSetChanged();
                        }
                        else if (code == 501) {//订单无
                            orderData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), MsgBusinessList.class);
                            }

                            msgBusinessAdapter.setData(orderData);
                            listview1.setAdapter(msgBusinessAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            msgBusinessAdapter.notifyDataSetChanged();

                        }
                        else {
                            // For any other code, the server's msg is shown, or a generic text if
                            // it is empty; the current list and page number stay unchanged.
                            Toast.makeText(context, StringUtil.isEmpty(mag) ? "加载失败" : mag, Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();

            }
        });

    }



    /**
     * Shows the stored last-refresh time in the header. After 2 s it reloads from page 1 and
     * reports success to the layout, while the current time is saved straight away for the next
     * pull.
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
                // Skipped once the activity is finishing, so no request is started for a closing
                // screen.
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
     * Relies on lens from the last response. A short page reports NO_MORE at once; a full page
     * waits 1 s, advances currentPage and requests it.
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
