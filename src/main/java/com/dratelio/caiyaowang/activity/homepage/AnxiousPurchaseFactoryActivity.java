/*
 * Shows a two-column grid of drug factories, fetched page by page either as the plain type list or
 * as a keyword search, and opens AnxiousPurchaseActivity for a tapped factory with the incoming
 * buyType. loadData builds the request from searchText and currentPage. Its callback appends each
 * page's raw JSON rows to jsonArrays and re-parses that whole accumulated array into
 * drugFactoryData, so the adapter gets every row loaded so far. Search entry, the clear button,
 * pull-to-refresh and load-more all reset or bump currentPage and then call loadData again. lens,
 * the size of the last page received, decides whether load-more is offered.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.DirectPurchaseAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.DrugFactory;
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

public class AnxiousPurchaseFactoryActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Purchase type read from the launching intent, -1 when the extra is absent; it is only
     * forwarded to AnxiousPurchaseActivity.
     */
    private int buyType = -1;
    private PullToRefreshLayout refresh_view;
    /**
     * Rows bound to the grid: every factory loaded since page 1, plus one filler with id -1 when
     * the count is odd.
     */
    private List<DrugFactory> drugFactoryData;
    private GridView gridView;
    private RelativeLayout rlBack;
    private ImageView img_clear_text;
    private EditText edit_search;
    /**
     * Current search keyword; while null or empty, loadData uses the typelist endpoint instead of
     * find_business.
     */
    private String searchText;
    private LinearLayout ll_zanwu;
    private SharedPreferences sp;
    private String time_content = "";
    private Handler mHandler;
    private MyTitleLayout title;
    /**
     * Expected items per page; a received page shorter than this is treated as the last one.
     */
    private int pageSize = 20;
    /**
     * 1-based page to request; a value of 1 makes the response callback discard all earlier rows.
     */
    private int currentPage = 1;
    /**
     * Item count of the most recently received page, not the total; it stays 0 until the first
     * successful response, so onLoadMore reports NO_MORE before then.
     */
    private int lens;
    private RelativeLayout search_title;
    private TextView tv_over;
    private BaseApplication application;
    private DirectPurchaseAdapter directPurchaseAdapter;
    private AnxiousPurchaseFactoryActivity context;
    /**
     * Raw rows of all pages received since the last reset to page 1; they are re-parsed in full
     * after each page.
     */
    private JSONArray jsonArrays = new JSONArray();
    private MyProcessDialog dialog;
    /**
     * Static handle to the live instance; onDestroy clears it.
     */
    public static AnxiousPurchaseFactoryActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_purchase);
        application = (BaseApplication) getApplication();
        context = this;
        instance = this;
        getLastIntent();
        // initView must run before loadData, because the response callback uses the dialog, grid,
        // refresh layout and adapter that initView creates.
        initView();
        loadData();
        bindClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // while it still points to this one.
        if (instance == this) {
            instance = null;
        }
    }

    private void getLastIntent() {
        buyType = getIntent().getIntExtra("buyType", -1);
    }

    private void initView() {
        // The dialog stays up until the first loadData response dismisses it.
        dialog = new MyProcessDialog(context);
        dialog.show();
        gridView = (GridView) findViewById(R.id.gridView);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
        edit_search = (EditText) findViewById(R.id.edit_search);
        ll_zanwu = (LinearLayout) findViewById(R.id.ll_zanwu);
        search_title = (RelativeLayout) findViewById(R.id.search_title);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // The footer view is stored on the layout so that loadData and onLoadMore's results can
        // show or hide it.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        // The end-of-list label starts visible; a full page hides it.
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // The lastRefreshTime preferences keep the time of the previous pull-to-refresh for the
        // refresh header.
        sp = this.getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
        directPurchaseAdapter = new DirectPurchaseAdapter(context);
    }

    private void bindClick() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, AnxiousPurchaseActivity.class);
                // The position indexes drugFactoryData directly; this matches the grid because
                // loadData hands that same list to the adapter.
                int id = drugFactoryData.get(i).getId();
                // id -1 marks the filler cell added to keep the grid even
                if (id != -1) {
                    intent.putExtra("id", id);
                    intent.putExtra("buyType", buyType);
                    startActivity(intent);
                }
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = s.toString();
                // The clear icon shows only while the box holds at least one character, whitespace
                // included.
                if (trim.length() <= 0) {
                    img_clear_text.setVisibility(View.GONE);
                } else {
                    img_clear_text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter acts, so one key press starts one search instead
                // of two. Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String trim = edit_search.getText().toString();
                    dialog.show();
                    searchText = trim;
                    // A new keyword starts again from page 1, so the callback drops the rows of
                    // the previous query.
                    currentPage = 1;
                    loadData();
                }
                return false;
            }
        });
        img_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires onTextChanged, which hides the clear icon. The
                // unfiltered list is then reloaded from page 1.
                edit_search.setText("");
                searchText = "";
                currentPage = 1;
                loadData();
            }
        });
    }

    private void loadData() {
        List<Parameter> parameters = new ArrayList<>();
        String url = "";
        // A keyword search sends page, keyword, token and type 1. Otherwise only page and token
        // are sent.
        if (!StringUtil.isEmpty(searchText)){
            url = "http://api.shop.example:81/api/find_business";
            parameters.add(new Parameter("page",currentPage));
            parameters.add(new Parameter("keyword",searchText));
            parameters.add(new Parameter("token",application.getToken()));
            parameters.add(new Parameter("type",1));

        }else {
            url = "http://api.shop.example:81/api/typelist";
            parameters.add(new Parameter("page",currentPage));
            parameters.add(new Parameter("token",application.getToken()));
        }
        HttpManager.getInstance().get(parameters, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int tag, String response, Exception e) {
                // loaded becomes true only for code 200. An empty response, a JSON error or any
                // other code counts as a failure for the page rollback below.
                boolean loaded = false;
                if (!StringUtil.isEmpty(response)){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        jsonObject.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            // The rows are nested in data.data of the response.
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                            // Page 1 starts a fresh accumulator. Later pages keep jsonArrays and
                            // append to it.
                            if (currentPage <= 1) {
                                jsonArrays=new JSONArray();
                                drugFactoryData = new ArrayList<>();
                            } else {
                                drugFactoryData.clear();
                            }
                            lens= jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // If nothing has accumulated, drugFactoryData stays the empty list
                            // made for page 1.
                            if (jsonArrays.length() > 0) {
                                drugFactoryData = JSON.parseArray(jsonArrays.toString(), DrugFactory.class);
                            }
                            // For example, with pageSize 20, a page of 20 rows keeps the load-more
                            // footer visible, while a page of 13 hides it and shows the end label.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            // For example, 27 accumulated rows get one filler to make 28, so the
                            // last row of the two-column grid has two cells.
                            if (jsonArrays.length() % 2 != 0) {
                                DrugFactory drugFactory = new DrugFactory();
                                drugFactory.setId(-1);
                                drugFactoryData.add(drugFactory);
                            }

                            // The adapter is re-set and the grid height recalculated after every
                            // change, with 2 matching the two-cell rows that the filler logic
                            // assumes.
                            directPurchaseAdapter.setData(drugFactoryData);
                            gridView.setAdapter(directPurchaseAdapter);
                            ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);

                            directPurchaseAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            drugFactoryData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                drugFactoryData = JSON.parseArray(jsonArrays.toString(), DrugFactory.class);
                            }

                            directPurchaseAdapter.setData(drugFactoryData);
                            gridView.setAdapter(directPurchaseAdapter);
                            ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
                            directPurchaseAdapter.notifyDataSetChanged();
                        }

                        }catch (JSONException e1){
                            e1.printStackTrace();
                        }
                    }
                    // A failed later page steps currentPage back so that the next load-more asks
                    // for the same page again. For example, if page 3 fails, currentPage goes back
                    // to 2 and the next onLoadMore requests 3 again.
                    if (!loaded && currentPage > 1) {
                        currentPage--;
                    }
                // The dialog is dismissed on every response, whether it succeeded or not.
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the time that the previous refresh stored; this refresh's time is saved
        // at the end of the method.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2 seconds, unless the activity is finishing, the list reloads from page 1 and the
        // layout is told the refresh succeeded. The data itself arrives later through the loadData
        // callback.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);

        // The current time, formatted by DateFormatUtils, is written synchronously with commit for
        // the next refresh header.
        String lastTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", lastTime);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A last page shorter than pageSize, or lens still 0 before any success, ends load-more at
        // once with NO_MORE.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After 1 second the next page is requested. loadmoreFinish is reported right away,
            // and the grid updates only when the response arrives.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        currentPage++;
                        loadData();
                        if (directPurchaseAdapter != null) {
                            directPurchaseAdapter.notifyDataSetChanged();
                        }
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

}
