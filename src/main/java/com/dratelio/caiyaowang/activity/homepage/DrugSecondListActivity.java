/*
 * Lists the products of one category and supplier in a two-column grid, with pull-to-refresh and
 * page-by-page loading. onCreate reads the ids and name from the Intent and posts the first page.
 * Each response appends its items to a JSON array that holds every page loaded so far, and the
 * adapter's list is rebuilt from that whole array. The size of the latest page decides whether
 * load-more stays available, and refresh resets to page 1 after a delay. A tap opens the detail
 * screen for the tapped item with the same buy type.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.DrugSecondAdapter;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.DrugSecondList;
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

public class DrugSecondListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Static handle to the live list screen; onDestroy clears it only if it still points to this
     * instance.
     */
    public static DrugSecondListActivity instance;
    private DrugSecondListActivity context;
    private int buyType = -1;
    private int pid = -1;
    private int drugFactoryId;
    private String drugName;
    private MyTitleLayout title;
    private GridView gridView;
    private DrugSecondAdapter drugSecondAdapter;
    private List<DrugSecondList> drugSecondList;
    private Handler mHandler;
    private PullToRefreshLayout refresh_view;
    private SharedPreferences sp;
    /**
     * Text for the pull header: the refresh-time prefix plus the previously saved time.
     */
    private String time_content = "";
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Raw items from every page fetched since the last reset to page 1; the list is parsed from
     * this array as a whole.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Item count of the most recent successful page; it is 0 before any load, which makes
     * onLoadMore report that there is no more.
     */
    private int lens;
    private MyProcessDialog dialog;
    private TextView tv_over;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_second_list);
        context = this;
        instance = this;
        // initView must run first because getLastIntent sets the title on the view it looks up.
        initView();
        getLastIntent();
        bindClick();
        loadData();
    }

    /**
     * 获取页面传值
     */
    private void getLastIntent() {
        Intent intent = getIntent();
        buyType = intent.getIntExtra("buyType", -1);
        pid = intent.getIntExtra("id", -1);
        drugFactoryId = intent.getIntExtra("drugFactoryId", -1);
        drugName = intent.getStringExtra("drugName");
        title.setTitle(drugName);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        gridView = (GridView) findViewById(R.id.gridView);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // The layout's load-more footer is looked up here and stored on the refresh layout so
        // loadData can show or hide it.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // Holds the last refresh time under the key lastTime.
        sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
        drugSecondAdapter = new DrugSecondAdapter(context);
        dialog = new MyProcessDialog(context);
        dialog.show();
    }

    private void bindClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes drugSecondList directly, which lines up with the grid
                // because the adapter is given the same list.
                context.startActivity(new Intent(context, DrugDetailsActivity.class)
                        .putExtra("id", drugSecondList.get(position).getId())
                        .putExtra("buyType", buyType));
            }
        });
    }

    /**
     * 获取二级页面数据
     */
    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        // currentPage is read when the request is built, so refresh and load-more set it before
        // calling this method.
        parameters.add(new Parameter("sid", drugFactoryId));
        parameters.add(new Parameter("cid", pid));
        parameters.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/moredetail", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int RequestCode, String Json, Exception e) {
                // Set only on a handled 200 response; otherwise the page increment made by
                // load-more is undone below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(Json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(Json);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Page 1 starts a fresh accumulation; later pages keep jsonArrays and
                            // only empty the list, which is then rebuilt from all pages.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                drugSecondList = new ArrayList<>();
                            } else {
                                drugSecondList.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                drugSecondList = JSON.parseArray(jsonArrays.toString(), DrugSecondList.class);
                            }

                            // A short page marks the end: e.g. a first page of 20 keeps load-more
                            // visible, and a following page of 7 hides it and shows the end label.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            // pad an odd count with a placeholder so the two-column grid stays even
                            if (jsonArrays.length() % 2 != 0) {
                                DrugSecondList list = new DrugSecondList();
                                list.setId(-1);
                                drugSecondList.add(list);
                            }
                            drugSecondAdapter.setData(drugSecondList);
                            gridView.setAdapter(drugSecondAdapter);
                            // Sets the grid height from its rows, counting two columns per row.
                            ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
                            drugSecondAdapter.notifyDataSetChanged();
                            loaded = true;
                        } else if (code == 501) {
                            drugSecondList = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                drugSecondList = JSON.parseArray(jsonArrays.toString(), DrugSecondList.class);
                            }
                            drugSecondAdapter.setData(drugSecondList);
                            gridView.setAdapter(drugSecondAdapter);
                            ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
                            drugSecondAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                }
                // Example: load-more moved to page 3 and the request failed, so currentPage drops
                // back to 2 and the next load-more asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * 刷新数据
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Read before the new time is saved below, so the header shows the time of the previous
        // refresh.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!context.isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        };
        // The reload starts 2 seconds later and only if the screen is not finishing; refreshFinish
        // is reported right after the request is sent, not after its response.
        handler.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTimeTwo);
        editor.commit();
    }

    /**
     * 加载更多
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Also true before the first page arrives, since lens starts at 0.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page is incremented only if the screen is still alive when the delayed
                    // run fires; loadData's callback decrements it again if that page fails.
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
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps this instance from clearing a newer instance that has already
        // replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
