/*
 * Lists the signed-in user's logistics entries page by page and lets the user delete an entry,
 * switch its status or open a popup to add one. onCreate builds the views, shows the progress
 * dialog and calls loadData, which posts the token and currentPage to the list endpoint and
 * rebuilds the adapter from every row fetched so far. Pull-to-refresh resets to page 1, and
 * load-more moves to the next page. The row callbacks post delete or status requests and reload
 * from page 1 when the server answers code 200; closing the add popup also reloads from page 1.
 * currentPage, lens and jsonArrays are shared by all these paths, so each reload depends on what
 * the previous response left in them.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.LogistcsAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Logisticslist;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.popupwindow.LogisticsPopwindow;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;
import com.dratelio.caiyaowang.widget.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsManageActivity extends AppCompatActivity implements PullToRefreshLayout.OnRefreshListener{
    private Activity context;
    private RelativeLayout btn_add;
    private ListView listview;
    private View view;
    private BaseApplication application;
    private SharedPreferences sp;
    private MyProcessDialog myProcessDialog;
    private List<Logisticslist> orderData;
    private LogistcsAdapter logistcsAdapter;
    /**
     * Refresh-time label text, built in onRefresh from a resource string plus the saved lastTime
     * value.
     */
    private String time_content = "";
    private PullToRefreshLayout refresh_view;
    private PullableScrollView scroll_view;
    private TextView tv_over;
    /**
     * Rows in a full page: a response with fewer rows than this is treated as the last page, which
     * hides load-more.
     */
    private int pageSize = 20;
    /**
     * One-based page number sent as "page"; loadData steps it back when a later page fails to
     * load.
     */
    private int currentPage = 1;
    private LogisticsPopwindow logisticsPopwindow;
    private LinearLayout ll_otherorder;
    private Handler mHandler;
    /**
     * Row count of the most recent successful page, read by loadData and onLoadMore to decide
     * whether another page may exist; it stays 0 until the first success, so load-more reports no
     * more data before then.
     */
    private int lens;
    private RelativeLayout rlBack;
    /**
     * Raw rows from page 1 up to currentPage, appended on each success and reset when page 1
     * loads; orderData is re-parsed from this whole array, so the list shows every loaded page.
     */
    private JSONArray jsonArrays = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_manage);
        // InitView must run first because loadData and Onclick both use the dialog, adapter, popup
        // and views it creates.
        InitView();
        // loadData dismisses this dialog at the end of its callback, whatever the response.
        myProcessDialog.show();
        loadData();
        Onclick();
    }
    /**
     * Wires the add, back and per-row actions, and relies on logistcsAdapter and
     * logisticsPopwindow already existing from InitView.
     */
    private void Onclick() {
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window stays dimmed while the popup is showing, and the popup's dismiss
                // listener brightens it again.
                Lighton();
                logisticsPopwindow.showAtLocation(ll_otherorder, Gravity.CENTER,
                        0, 0);
            }
        });

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both row callbacks read orderData by position, so they act on the list the adapter was
        // last given.
        logistcsAdapter.setMyOnItemClickListener(new LogistcsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                myProcessDialog.show();
                List<Parameter> parameters = new ArrayList<>();
                parameters.add(new Parameter("token", application.getToken()));
                // Delete identifies the row by both its sid and its id, sent as "sid" and "eid".
                parameters.add(new Parameter("sid", orderData.get(position).getSid()));
                parameters.add(new Parameter("eid", orderData.get(position).getId()));
                HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/express_delete", 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        if (!StringUtil.isEmpty(resultJson)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultJson);
                                int code = jsonObject.getInt("code");
                                // On success the list restarts from page 1, dropping rows gathered
                                // from later pages.
                                if (code == 200) {
                                    currentPage = 1;
                                    loadData();
                                    logistcsAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context.getApplicationContext(), jsonObject.optString("msg", "删除失败"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(context.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every outcome, including empty and unparsable responses.
                        myProcessDialog.dismiss();
                    }
                });
            }

            @Override
            public void onClickS(int position) {
                int status = orderData.get(position).getStatus();
                String token = application.getToken();
                int id = orderData.get(position).getId();

                myProcessDialog.show();
                List<Parameter> parameters = new ArrayList<>();

                // Status 0 is sent as 2 and any other status as 1; for example, a row with status
                // 0 is posted with status=2, its id and type=2.
                if (status == 0) {
                    parameters.add(new Parameter("status", 2));
                } else {
                    parameters.add(new Parameter("status", 1));
                }
                parameters.add(new Parameter("token", token));
                parameters.add(new Parameter("id", id));
                parameters.add(new Parameter("type", 2));

                HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/express_done", 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        if (!StringUtil.isEmpty(resultJson)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultJson);
                                int code = jsonObject.getInt("code");
                                // getString throws when "msg" is absent, so such a response falls
                                // into the catch and shows no message.
                                String msg = jsonObject.getString("msg");
                                if (code == 200) {
                                    myProcessDialog.show();
                                    currentPage = 1;
                                    loadData();
                                    logistcsAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        myProcessDialog.dismiss();
                    }
                });
            }
        });

        // Closing the popup, whether or not an entry was added, restores window brightness and
        // reloads from page 1.
        logisticsPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Lightoff();

                currentPage = 1;
                loadData();
                logistcsAdapter.notifyDataSetChanged();
            }

        });

    }

    private void InitView() {
        logisticsPopwindow = new LogisticsPopwindow(LogisticsManageActivity.this);
        context = this;
        listview = (ListView) findViewById(R.id.listview);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // The activity receives both the refresh and the load-more callbacks from this layout.
        refresh_view.setOnRefreshListener(this);
        // loadmoreView is looked up inside the layout here so that loadData can show or hide it.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        // The end-of-list text starts visible, and loadData later sets it opposite to
        // loadmoreView.
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        application = (BaseApplication) BaseApplication.getInstance();
        btn_add = (RelativeLayout) findViewById(R.id.btn_add);
        ll_otherorder = (LinearLayout) findViewById(R.id.ll_otherorder);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        myProcessDialog = new MyProcessDialog(this);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        scroll_view = (PullableScrollView) findViewById(R.id.scroll_view);
        listview = (ListView) findViewById(R.id.listview);

        logistcsAdapter = new LogistcsAdapter(context);
        // This preferences file holds only the last refresh time, under "lastTime".
        sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
    }

    /**
     * Fetches page currentPage and rebuilds the whole list. On code 200 the page's rows are
     * appended to jsonArrays (which is cleared first for page 1), lens takes the page's row count,
     * and orderData is re-parsed from all collected rows; for example, pages 1 and 2 with 20 and 7
     * rows give 27 entries and hide load-more. Code 501 empties the list, and any other code, an
     * empty body or a JSON error leaves it unchanged.
     */
    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/express_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // Only a 200 response sets this; otherwise a page above 1 is rolled back, so the
                // next load-more asks for the same page again.
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        // getString throws JSONException when "msg" is missing, which skips the
                        // update even on code 200.
                        jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject jdat = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jdat.getJSONArray("data");
                            // Page 1 starts a fresh raw array and list; later pages keep
                            // jsonArrays and only clear orderData, which is refilled from the full
                            // array below.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<Logisticslist>();
                            } else {
                                orderData.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // With no collected rows, orderData stays the empty list set above, so
                            // the adapter gets an empty list.
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), Logisticslist.class);
                            }
                            // For example, 20 rows keep load-more visible, while 19 or fewer hide
                            // it and show the end text.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            logistcsAdapter.setData(orderData);
                            // The adapter is set again on every load, and the list height is
                            // recomputed from its rows afterwards.
                            listview.setAdapter(logistcsAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            logistcsAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            orderData = new ArrayList<Logisticslist>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), Logisticslist.class);
                            }
                            logistcsAdapter.setData(orderData);
                            listview.setAdapter(logistcsAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            logistcsAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * Shows the previously saved refresh time, then after two seconds reloads from page 1 and
     * reports success to the layout; the current time is saved at once so the next pull shows it.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The delayed reload is skipped when the activity is finishing, and the layout is
                // then not told the refresh ended.
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    // Success is reported as soon as the request is sent, not when its response
                    // arrives.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 2000);
        String dataTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", dataTime);
        editor.commit();
    }

    /**
     * When lens is below pageSize, the last page was short and the layout is told there is nothing
     * more; otherwise the next page is requested after one second.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        // loadData undoes this increment if the requested page fails to load.
                        currentPage += 1;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
    /**
     * 调暗窗口（设置窗口透明度）
     */
    public void Lighton() {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        // At 0.4 the window stays dimmed while the add popup is open, and Lightoff sets it back to
        // 1.
        params.alpha = 0.4f;
        context.getWindow().setAttributes(params);
    }

    /**
     * Restores full window opacity and is called from the popup's dismiss listener.
     */
    public void Lightoff() {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 1f;
        context.getWindow().setAttributes(params);
    }

}
