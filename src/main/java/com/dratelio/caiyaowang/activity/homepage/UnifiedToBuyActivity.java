/*
 * Shows a paged grid of drugs loaded either from a list endpoint or, when search text is set, from
 * a search endpoint, with pull-to-refresh and load-more. onCreate finds the views, reads the buy
 * type from the launching intent and calls loadData. Search Enter, the clear button, refresh and
 * load-more each set searchText or currentPage and then call loadData again. loadData appends each
 * page's raw JSON items to jsonArrays and re-parses the whole set into drugData, which both the
 * adapter and item clicks use. lens, the size of the last page, decides whether load-more stays
 * available.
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
import com.dratelio.caiyaowang.adapter.UnifledToBuyAdapter;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.UnifiedToBuyDrug;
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

public class UnifiedToBuyActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Stays -1 unless the launching intent carries a "buyType" extra; it is only forwarded to
     * DrugDetailsActivity on item click.
     */
    private int buyType = -1;
    private GridView gridView;
    private RelativeLayout rl_search, rlBack;
    private RelativeLayout search_title;
    private RelativeLayout rlRight;
    private ImageView img_right;
    private EditText edit_search;
    private ImageView img_clear_text;
    private UnifiedToBuyActivity context;
    private MyProcessDialog dialog;
    private UnifledToBuyAdapter unifledToBuyAdapter;
    private PullToRefreshLayout refresh_view;
    private SharedPreferences sp;
    private String time_content = "";
    private Handler mHandler;
    private TextView tv_over;
    private ImageView aci_left_btn;
    private ImageView img;
    /**
     * Compared with lens: a page with fewer than 20 items means there is nothing more to load.
     */
    private int pageSize = 20;
    /**
     * One-based page number sent as the "page" parameter; set to 1 to restart the list from
     * scratch.
     */
    private int currentPage = 1;
    /**
     * Rebuilt from jsonArrays after every successful response, so it always holds every item
     * fetched since the last page-1 load.
     */
    private List<UnifiedToBuyDrug> drugData;
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Item count of the most recent successful page; it starts at 0, so load-more before any data
     * arrives ends with NO_MORE.
     */
    private int lens;
    /**
     * Null or empty selects the plain list endpoint in loadData.
     */
    private String searchText;

    /**
     * Static handle to the live activity; onDestroy clears it only when it still points to this
     * activity, so an older instance being destroyed cannot wipe a newer one.
     */
    public static UnifiedToBuyActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified_to_buy);
        context = this;
        instance = this;

        // initView must run first because bindClick and loadData use the views, adapter and dialog
        // it creates.
        initView();
        bindClick();
        getLastIntent();
        loadData();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        buyType = intent.getIntExtra("buyType", -1);
    }

    private void initView() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        gridView = (GridView) findViewById(R.id.gridView);

        // 搜索框
        search_title = (RelativeLayout) findViewById(R.id.search_title);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        aci_left_btn = (ImageView) findViewById(R.id.aci_left_btn);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        img = (ImageView) findViewById(R.id.img);
        img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
        edit_search = (EditText) findViewById(R.id.edit_search);
        rlRight = (RelativeLayout) findViewById(R.id.rlRight);
        img_right = (ImageView) findViewById(R.id.img_right);

        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Stored on the layout so loadData can show or hide the load-more footer.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);

        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();

        // Holds the "lastTime" value that onRefresh shows and then overwrites.
        sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);

        dialog = new MyProcessDialog(context);
        // Shown during the first load; the loadData callback dismisses it whatever the outcome.
        dialog.show();

        unifledToBuyAdapter = new UnifledToBuyAdapter(context);

    }

    private void bindClick() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // item 点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes drugData directly because the adapter is given this same list.
                int id1 = drugData.get(position).getId();
                int sid = drugData.get(position).getSid();
                startActivity(new Intent(context, DrugDetailsActivity.class).putExtra("buyType",buyType).putExtra("id",id1).putExtra("sid",sid));
            }
        });

        // 功能：搜索框
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the box holds text.
                String text = s.toString();
                if (text.length() <= 0) {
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
                // Acting only on ACTION_DOWN runs one search per Enter press instead of two;
                // returning false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(context
                                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String text = edit_search.getText().toString();

                    dialog.show();
                    searchText = text;
                    // Resetting to page 1 makes loadData discard the accumulated results instead
                    // of appending to them.
                    currentPage = 1;
                    loadData();
                }

                return false;
            }
        });

        img_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires onTextChanged, which hides the clear icon; the full list
                // is then reloaded from page 1 without showing the dialog.
                edit_search.setText("");
                searchText = "";
                currentPage = 1;
                loadData();
            }
        });

    }

    public void loadData() {
        List<Parameter> parameter = new ArrayList<Parameter>();
        String url = "";
        // Both endpoints take the same page parameter; for search the text is appended to the path
        // as typed.
        if (StringUtil.isEmpty(searchText)) {
            url = "http://api.shop.example:81/api/pin_list";
            parameter.add(new Parameter("page", currentPage));
        } else {
            url = "http://api.shop.example:81/api/pin_search/" + searchText;
            parameter.add(new Parameter("page", currentPage));
        }

        HttpManager.getInstance().get(parameter, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int what, String requestHttp, Exception exception) {
                // Set only for code 200 or 501; any other code, an empty body or a JSON error
                // leaves it false.
                boolean loaded = false;
                if (!StringUtil.isEmpty(requestHttp)) {
                    try {
                        JSONObject j = new JSONObject(requestHttp);
                        int code = j.getInt("code");
                        j.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONArray data = j.getJSONObject("data").getJSONArray("data");

                            // Page 1 starts fresh lists; later pages keep jsonArrays and only
                            // clear drugData, since it is re-parsed below. Example: two full pages
                            // give 40 items in jsonArrays and 40 in drugData.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                drugData = new ArrayList<>();
                            } else {
                                drugData.clear();
                            }

                            lens = data.length();
                            for (int i = 0; i < data.length(); i++) {
                                jsonArrays.put(data.get(i));
                            }

                            // With no items at all, drugData stays the empty list created above.
                            if (jsonArrays.length() > 0) {
                                drugData = JSON.parseArray(jsonArrays.toString(), UnifiedToBuyDrug.class);
                            }

                            // Example: a page of 20 keeps the load-more footer; a page of 7 hides
                            // it and shows the end marker.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            unifledToBuyAdapter.setData(drugData);
                            // The adapter is attached again and the grid resized from its children
                            // after each update, so the grid's height follows the new item count.
                            gridView.setAdapter(unifledToBuyAdapter);
                            ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
                            unifledToBuyAdapter.notifyDataSetChanged();

                        } else if (code == 501) {
                            loaded = true;
                            // 暂无数据
                            drugData = new ArrayList<>();
                            jsonArrays = new JSONArray();

                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);

                            if (jsonArrays.length() > 0) {
                                drugData = JSON.parseArray(jsonArrays.toString(), UnifiedToBuyDrug.class);
                            }

                            unifledToBuyAdapter.setData(drugData);
                            gridView.setAdapter(unifledToBuyAdapter);
                            ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
                            unifledToBuyAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rolls back the increment from onLoadMore when a later page fails. Example:
                // currentPage 3 fails and drops to 2, so the next load-more asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // Dismissed on every response path, including failures.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the time saved by the previous refresh, before this refresh stores a
        // new one.
        String string = context.getResources().getString(R.string.xlistview_header_last_refresh_time);
        String lastRefreshTime = sp.getString("lastTime", "");
        time_content = string + lastRefreshTime;
        pullToRefreshLayout.setRefreshTime(time_content);

        // After a 2-second delay it reloads from page 1; the isFinishing check skips the load if
        // the activity is closing. refreshFinish is called as soon as the request is sent, and the
        // grid updates later when the response arrives.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (!isFinishing()) {

                    currentPage = 1;
                    loadData();

                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        };

        handler.sendEmptyMessageDelayed(0, 2000);

        // Saved right away, so the next pull shows this refresh's time.
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lastTime", currentTimeTwo);
        edit.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

        // The last page was already short, so NO_MORE ends load-more without a request.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            // After a 1-second delay the next page is requested and the footer is released at
            // once; the new items appear when the loadData callback merges them.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        currentPage++;
                        loadData();
                        if (unifledToBuyAdapter != null)
                            unifledToBuyAdapter.notifyDataSetChanged();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
