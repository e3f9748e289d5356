/*
 * Shows a paged list of drug-factory records from a remote API in a two-column grid, and switches
 * to a keyword search request once a query has been submitted. onCreate reads buyType, builds the
 * views, starts the first load and only then attaches listeners. loadData is the only fetch path,
 * and searchText plus currentPage decide which request it sends. Pull-to-refresh and load more
 * both reach loadData after a delay; jsonArrays holds every raw item fetched since the last page-1
 * load and lens holds the size of the latest page. Tapping a real grid item opens
 * DirectPurListActivity with its id and buyType.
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
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直采采购
 *
 */
public class DirectPurchaseActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * The activity itself, kept so the anonymous listeners can pass it where a Context or the
     * activity is needed.
     */
    private DirectPurchaseActivity context;
    private RelativeLayout rlBack;
    private GridView gridView;
    private EditText edit_search;
    private ImageView img_clear_text;
    /**
     * Query last submitted with Enter; while StringUtil.isEmpty reports it empty, loadData
     * requests the plain list instead of the search.
     */
    private String searchText;
    private List<DrugFactory> drugFactoryData;
    /**
     * Raw items gathered across pages; reset only when a page-1 response or a 501 arrives, and
     * reparsed as a whole into drugFactoryData after each page.
     */
    private JSONArray jsonArrays;
    private DirectPurchaseAdapter directPurchaseAdapter;
    /**
     * Stays -1 when the launching intent has no "buyType" extra; passed on unchanged to the detail
     * screen.
     */
    private int buyType = -1;
    private MyProcessDialog dialog;
    private PullToRefreshLayout refresh_view;
    /**
     * Holds the "last refresh" label text built in onRefresh.
     */
    private String time_content = "";

    private TextView tv_over;
    private Handler mHandler;
    private SharedPreferences sp;
    private BaseApplication application;
    /**
     * Never sent to the server; it is only compared with lens, so any page shorter than 20 items
     * is treated as the last one.
     */
    private int pageSize = 20;
    /**
     * 1-based number sent as "page"; a new search, clearing the search and a refresh all set it
     * back to 1, and only load more increments it.
     */
    private int currentPage = 1;
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static DirectPurchaseActivity instance;
    /**
     * Item count of the latest successful page; it starts at 0, so load more reports no more items
     * until a full first page has arrived.
     */
    private int lens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_purchase);
        context = this;
        instance = this;

        jsonArrays = new JSONArray();
        getLastIntent();
        initView();
        // The first request runs with searchText still unset, so it fetches page 1 of the plain
        // list.
        loadData();
        bindClick();


    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if it still points here, so an older instance destroyed
        // after a newer one was created leaves the newer reference in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLastIntent() {
        buyType = getIntent().getIntExtra("buyType", -1);
    }

    private void initView() {
        dialog = new MyProcessDialog(context);
        // Shown before the first request and dismissed at the end of the response callback,
        // whatever that response was.
        dialog.show();

        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
        edit_search = (EditText) findViewById(R.id.edit_search);
        gridView = (GridView) findViewById(R.id.gridView);

        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // The load-more footer is stored on the layout so that loadData can show or hide it after
        // each page.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);

        tv_over = (TextView) findViewById(R.id.tv_over);
        // End-of-list label; loadData always sets it to the opposite visibility of the load-more
        // footer.
        tv_over.setVisibility(View.VISIBLE);


        mHandler = new Handler();
        // Keeps the time of the previous pull-to-refresh under the key "lastTime".
        sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
        directPurchaseAdapter = new DirectPurchaseAdapter(context);
        application = (BaseApplication) BaseApplication.getInstance();

    }


    /**
     * 绑定控件
     */
    private void bindClick() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DirectPurListActivity.class);
                // Positions map straight onto drugFactoryData, the list the adapter was given,
                // padding item included.
                int id1 = drugFactoryData.get(position).getId();
                // The padding item added for an odd count has id -1, so tapping it does nothing.
                if (id1 != -1) {
                    intent.putExtra("id", id1);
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
                String strText = s.toString();
                if (strText.length() <= 0) {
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
                // Acts only on the key-down half of Enter, so one press starts one search;
                // returning false lets the key event go on to normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String strSearch = edit_search.getText().toString();

                    dialog.show();
                    searchText = strSearch;
                    // A new query restarts paging, which also makes loadData drop the items
                    // gathered so far.
                    currentPage = 1;
                    loadData();
                }
                return false;
            }
        });
        img_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box also fires onTextChanged, which hides the clear icon; resetting
                // searchText switches loadData back to the plain list request.
                edit_search.setText("");
                searchText="";
                currentPage=1;
                loadData();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        String url = "";
        List<Parameter> parameters = new ArrayList<>();
        // Both requests send the page number; the search request also sends the keyword and the
        // user's uid.
        if (StringUtil.isEmpty(searchText)) {
            url = "http://api.drugmall.example:81/api/list";

            parameters.add(new Parameter("page", currentPage));
        } else {
            url = "http://api.drugmall.example:81/api/find_business";

            parameters.add(new Parameter("page", currentPage));
            parameters.add(new Parameter("keyword", searchText));

            parameters.add(new Parameter("uid", application.getUid()));

        }


        HttpManager.getInstance().get(parameters, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception error) {

                // An empty result skips all parsing and leaves the grid as it was; the dismiss
                // below still runs.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        object.getString("msg");
                        // Code 200 carries its items under data.data, 501 empties the grid, and
                        // any other code leaves the current list untouched.
                        if (code == 200) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Page 1 starts a new accumulator; later pages keep jsonArrays and
                            // rebuild drugFactoryData from it below.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                drugFactoryData = new ArrayList<>();
                            }else{
                                drugFactoryData.clear();
                            }
                            lens = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            if (jsonArrays.length() > 0) {
                                drugFactoryData = JSON.parseArray(jsonArrays.toString(), DrugFactory.class);

                            }
                            // Example: after page 1 with 20 items and page 2 with 13, jsonArrays
                            // holds 33 and lens is 13, so the footer is hidden and the end label
                            // shown because 13 < 20.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            // pad the two-column grid with a placeholder item
                            if (jsonArrays.length() % 2 != 0) {
                                // With 33 items one id -1 entry is appended, giving 34 cells in 17
                                // full rows of two.
                                DrugFactory drugFactory = new DrugFactory();
                                drugFactory.setId(-1);
                                drugFactoryData.add(drugFactory);
                            }
                            directPurchaseAdapter.setData(drugFactoryData);
                            // The adapter is set again on every response, then the grid height is
                            // recomputed with 2 passed, matching the two-column padding above.
                            gridView.setAdapter(directPurchaseAdapter);
                            ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
                            directPurchaseAdapter.notifyDataSetChanged();

                        } else if (code == 501) {
                            // On 501 both the list and the accumulator are reset, so the grid
                            // shows nothing and load more is hidden.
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

                    } catch (JSONException e) {
                        // A malformed body is only logged; the grid keeps its previous contents.
                        e.printStackTrace();
                    }
                }
                // Reached on every response path, including an empty result and a JSON error.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The label shows the time saved by the previous refresh; this refresh's time is stored
        // below, right after the reload is scheduled.
        time_content = getResources().getString(
                R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");

        pullToRefreshLayout.setRefreshTime(time_content);
        // Reloads page 1 after 2 seconds unless the activity is finishing; loadData only starts
        // the request, so the refresh indicator closes before the response arrives.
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
        // The stored text comes from DateFormatUtils.getCurrentTimeTwo, and commit writes it
        // synchronously.
        String currentTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTime);
        editor.commit();

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Goes by the size of the latest page: a short page means there is no next one, and before
        // any successful response lens is 0, so this branch is taken.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        // The page number moves forward before the request is made.
                        currentPage = currentPage + 1;
                        loadData();

                        if (directPurchaseAdapter != null) {
                            // This redraws the current data only; the new page is applied when
                            // loadData's callback runs.
                            directPurchaseAdapter.notifyDataSetChanged();
                        }
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
