/*
 * Shows a pull-to-refresh, paged list of orders, fetched by posting the user token, the page
 * number and type "1", and parsed into PCOrderBean rows. Each successful page is appended to one
 * running JSON array, which is then re-parsed whole, so the adapter holds pages 1 to currentPage.
 * A first-page response resets that array. Pull-down waits 2 s and reloads page 1; pull-up waits 1
 * s and asks for the next page only when the last page came back full. currentPage and lens, the
 * last page's row count, are the state that links the refresh callbacks to loadData.
 */
package com.dratelio.caiyaowang.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.CrowdNewestDetailsActivity;
import com.dratelio.caiyaowang.adapter.CrowdNewestAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.PCOrderBean;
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

public class CrowdNewestFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {


    private View view;
    /**
     * Host activity saved in onAttach, which the fragment lifecycle runs before onCreateView.
     * initView, the row click handler and the delayed refresh callbacks all use it.
     */
    private Activity context;
    private ListView listview1;
    private PullToRefreshLayout refresh_view1;
    private TextView tv_over1;
    private LinearLayout frag_pro;


    private SharedPreferences sp;
    private String time_content = "";//下拉刷新标识
    //分页参数
    private int pageSize = 20;
    /**
     * 1-based page sent to the server. onLoadMore raises it before a request, and loadData lowers
     * it again if that request fails. pageSize above is never sent; it is only compared with lens
     * to spot a short, final page.
     */
    private int currentPage = 1;
    private Handler mHandler;
    /**
     * Stays 0 until a page arrives, so load-more is refused before the first successful response
     * (0 < 20).
     */
    private int lens;//记录请求订单返回的订单条数
    private List<PCOrderBean> orderData;//定义订单后台订单数据
    /**
     * Raw rows of every loaded page, in request order.
     */
    private JSONArray jsonArrays = new JSONArray();//定义订单后台数据
    private CrowdNewestAdapter crowdNewestAdapter;//定义订单适配器
    private BaseApplication application;
    private MyProcessDialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because initView looks up the child views through it.
        view = inflater.inflate(R.layout.fragment_crowd_newes,container,false);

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

    private void initView() {
        dialog = new MyProcessDialog(context);
        listview1 = (ListView) view.findViewById(R.id.listview1);
        frag_pro = (LinearLayout)view.findViewById(R.id.frag_pro);
        refresh_view1 = (PullToRefreshLayout) view.findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // Stores the layout's load-more footer in the refresh layout's public field, so this
        // fragment and the layout show or hide the same view.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) view.findViewById(R.id.tv_over1);
        // Visible at the start, so the end-of-list marker shows until a full page arrives.
        tv_over1.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Preference file that holds the last pull-down time shown in the refresh header.
        sp = context.getSharedPreferences("lastRefreshTime",Context.MODE_PRIVATE);
        application = (BaseApplication) BaseApplication.getInstance();

        // Built once and reused: each response hands it new data and sets it on the list again.
        crowdNewestAdapter = new CrowdNewestAdapter(context,frag_pro);
    }

    private void bindClick() {
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row opens the same details screen; the tapped position is not passed on.
                Intent intent = new Intent(context, CrowdNewestDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadData(){

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));//用户秘钥
        params.add(new Parameter("page", currentPage));//页数
        params.add(new Parameter("type", "1"));//类型

        // An empty body, a JSON error, or a code other than 200 or 501 leaves the shown list
        // unchanged.
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order/commonlist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int method, String response, Exception error) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject jsonObject = object.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            //如果是下拉刷新:刷新数据,先清空之前所有的全局订单数据
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                orderData = new ArrayList<PCOrderBean>();
                            } else {//如果是上拉加载更多
                                orderData.clear();
                            }
                            // lens counts only this response's rows. Example: page 1 with 20 rows,
                            // then page 2 with 7, gives lens 7 and jsonArrays 27. The footer then
                            // hides and onLoadMore stops asking.
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                // Replaces orderData with every row loaded so far. If nothing has
                                // accumulated, it stays the empty list made above.
                                orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
                            }
                            // A page shorter than pageSize means no more rows: hide the load-more
                            // footer and show the end marker.
                            if (lens < pageSize) {
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            crowdNewestAdapter.setData(orderData);
                            listview1.setAdapter(crowdNewestAdapter);
                            // The list height is recomputed from its rows each time the data
                            // changes.
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            crowdNewestAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            //订单无数据
                            orderData = new ArrayList<PCOrderBean>();
                            // 501 empties the list and drops all accumulated rows, whatever page
                            // was asked for.
                            jsonArrays = new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
                            }
                            crowdNewestAdapter.setData(orderData);
                            listview1.setAdapter(crowdNewestAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            crowdNewestAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // After a failed page, or a 501, on page 2 or later, undoes onLoadMore's increment
                // so the next pull-up asks for the same page again. Page 1 is never lowered.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });

    }


    @Override
    public void onRefresh(final PullToRefreshLayout view) {
        //设置最后刷新时间
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        // The header shows the time saved by the previous pull. The current time is stored below,
        // so it first appears on the next pull.
        view.setRefreshTime(time_content);
        // Runs the reload 2 s later. It is skipped if the host activity is already finishing.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    // Success is reported as soon as loadData sends its request, not when the
                    // response comes back.
                    view.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 2000);
        //记录刷新时间
        String endStr = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", endStr);
        editor.commit();
    }



    @Override
    public void onLoadMore(final PullToRefreshLayout view) {
        // A short last page, or no page yet, reports NO_MORE without a request.
        if (lens < pageSize) {
            view.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isFinish = context.isFinishing();
                    if (!isFinish) {
                        // Moves to the next page before the request; loadData moves back one if
                        // the request fails.
                        currentPage += 1;
                        loadData();
                        view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }




}
