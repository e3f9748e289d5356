/*
 * Lists special goods from a paged keyword search in a two-column grid, with pull-to-refresh and
 * load-more. onCreate wires the views and listeners, reads buyType from the launching intent and
 * calls loadData. The search key, the clear button, refresh and load-more also call loadData, each
 * after setting currentPage. loadData keeps every checked, on-sale row across pages in jsonArrays
 * and rebuilds the grid's whole list from it on each response. lens, the raw row count of the
 * latest page, decides whether load-more stays available, and tapping a real item opens
 * DrugDetailsActivity with buyType and the item id.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Context;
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
import com.dratelio.caiyaowang.adapter.ParticularlyPurchaseAdapter;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.SpecialBean;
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
 * 特殊货品购
 */
public class ParticularlyPurchaseActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private GridView gridView;
    private ImageView img_clear_text;
    private EditText edit_search;
    private List<SpecialBean> drugFactoryData;
    private RelativeLayout rl_search, tc_rel_null, rlBack;
    private MyProcessDialog myProcessDialog;
    private PullToRefreshLayout refresh_view;
    /**
     * 1-based page of the next request; loadData treats 1 as a fresh search and anything higher as
     * an appended page.
     */
    int currentPage = 1;
    private ParticularlyPurchaseActivity context;
    private SharedPreferences sp;
    private Handler mHandler;
    /**
     * Keyword of the last page-1 request, reused for later pages so that editing the box
     * mid-scroll doesn't change what load-more fetches.
     */
    private String searchText;
    private int buyType;
    /**
     * Latest created instance; onDestroy clears it only if it still points at this one, so closing
     * an older screen doesn't wipe out a newer one.
     */
    public static ParticularlyPurchaseActivity instance;
    private ParticularlyPurchaseAdapter particularlyPurchaseAdapter;
    private TextView tv_over;
    /**
     * Raw row count of the latest page before the is_check/is_sale filter, so a full page of 10
     * keeps load-more on even if some of its rows are dropped.
     */
    private int lens;
    /**
     * Filtered rows accumulated across pages; it is reset only when page 1 loads.
     */
    private JSONArray jsonArrays = new JSONArray();
    /**
     * Compared with lens: a page shorter than this is taken as the last one.
     */
    private int pageSize = 10;
    private String time_content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particularly_purchase);
        context = this;
        instance = this;
        // initView must run first, since bindClick attaches listeners to the views it looks up and
        // loadData uses the dialog, adapter and refresh layout it creates.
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

    /**
     * 获取上级页面传过来的数据
     */
    private void getLastIntent() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; the value is passed on unchanged to
        // DrugDetailsActivity.
        buyType = intent.getIntExtra("buyType", -1);
    }

    private void initView() {
        myProcessDialog = new MyProcessDialog(this);
        tc_rel_null = (RelativeLayout) findViewById(R.id.tc_rel_null);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        gridView = (GridView) findViewById(R.id.gridView);
        edit_search = (EditText) findViewById(R.id.edit_search);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // loadData toggles this footer view directly, so it has to be looked up before the first
        // response arrives.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        mHandler = new Handler();
        img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
        // Holds the lastTime string that is shown in the pull-to-refresh header.
        sp = getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
        particularlyPurchaseAdapter = new ParticularlyPurchaseAdapter(context);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
    }


    private void bindClick() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击item
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id -1 marks the filler cell added to even out the grid, so tapping it does
                // nothing.
                if (drugFactoryData.get(position).getId() != -1) {
                    startActivity(new Intent(context, DrugDetailsActivity.class).putExtra("buyType", buyType).putExtra("id", drugFactoryData.get(position).getId()));
                }
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                if (string.length() <= 0) {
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
                // Only the key-down half of Enter triggers a search, so one press doesn't load
                // twice; returning false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    myProcessDialog.show();
                    // Resetting to page 1 makes loadData read the box's current text and discard
                    // earlier pages.
                    currentPage = 1;
                    loadData();
                }
                return false;
            }
        });

        // 点击×
        img_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged, which hides this button; the reload
                // then runs an empty keyword from page 1.
                edit_search.setText("");
                currentPage = 1;
                loadData();
            }
        });
    }

    /**
     * 请求数据
     */
    public void loadData() {
        // Example: after a page-1 search for "x", the box is edited to "y" and load-more asks for
        // page 2, which still sends "x".
        String key = currentPage > 1 ? searchText : edit_search.getText().toString().trim();
        searchText = key;
        List<Parameter> parameterList = new ArrayList<Parameter>();
        parameterList.add(new Parameter("keyword", key));
        parameterList.add(new Parameter("page", currentPage));
        HttpManager.getInstance().get(parameterList, "http://api.shop.example:81/api/special_search", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        // Any non-empty response shows the grid and hides the empty view before
                        // parsing, so each failing path below calls noCommodity to switch back.
                        inStockCommodity();
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int status = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (status == 200) {
                            loaded = true;
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray data1 = data.getJSONArray("data");
                            // Page 1 starts a fresh accumulation; later pages keep jsonArrays and
                            // only empty the list, which is rebuilt from jsonArrays below.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                drugFactoryData = new ArrayList<>();
                            } else {
                                drugFactoryData.clear();
                            }
                            lens = data1.length();
                            for (int i = 0; i < data1.length(); i++) {
                                int is_check = data1.getJSONObject(i).getInt("is_check");
                                int is_sale = data1.getJSONObject(i).getInt("is_sale");
                                if (is_check == 1 && is_sale == 1) {
                                    jsonArrays.put(data1.get(i));
                                }
                            }
                            // Parsing the whole accumulated array replaces the list, so the grid
                            // shows every kept row from page 1 on, not only the new page.
                            if (jsonArrays.length() > 0) {
                                drugFactoryData = JSON.parseArray(jsonArrays.toString(), SpecialBean.class);
                            }
                            // Example: a page with 7 raw rows is below 10, so the load-more footer
                            // hides and the end notice shows.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            //判断data的长度
                            if (jsonArrays.length() > 0) {
                                int lenths = jsonArrays.length();
                                //判断奇偶数
                                if (lenths % 2 != 0) {
                                    SpecialBean bean = new SpecialBean();
                                    bean.setId(-1);
                                    drugFactoryData.add(bean);
                                }
                                particularlyPurchaseAdapter.setData(drugFactoryData);
                                gridView.setAdapter(particularlyPurchaseAdapter);
                                // Recomputes the grid's height from its rows at two per row, after
                                // the adapter has been given the new list.
                                ListViewUtils.setGridViewHeightBasedOnChildren(gridView, 2);
                                particularlyPurchaseAdapter.notifyDataSetChanged();
                            } else {
                                // A reply that leaves no checked, on-sale rows across all loaded
                                // pages shows the empty view instead of the grid.
                                noCommodity();
                            }

                        } else if (status == 501) {
                            // Code 501 is treated as having no results and shows the empty view.
                            noCommodity();
                        }
                    } catch (JSONException throwables) {
                        throwables.printStackTrace();
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        noCommodity();
                    }
                }
                // When a later page gets an empty body or a code other than 200, the page number
                // steps back, so a failed page 3 leaves currentPage at 2 and the next load-more
                // asks for page 3 again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                // The dialog is dismissed on every path, including an empty response.
                myProcessDialog.dismiss();
            }
        });
    }

    /**
     * Shows the refreshable grid and hides the empty-result view; loadData calls it as soon as any
     * response body arrives.
     */
    public void inStockCommodity() {
        refresh_view.setVisibility(View.VISIBLE);
        tc_rel_null.setVisibility(View.GONE);
    }

    /**
     * 无商品展示
     */
    private void noCommodity() {
        refresh_view.setVisibility(View.GONE);
        tc_rel_null.setVisibility(View.VISIBLE);
        // Also dismisses the loading dialog, since this is reached from the error paths as well.
        myProcessDialog.dismiss();
    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        //设置 下拉刷新时间
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        // lastTime is read here, before it is overwritten below, so the label shows the time of
        // the previous refresh.
        pullToRefreshLayout.setRefreshTime(time_content);
        //结束刷新
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                if (!isFinishing()) {
                    // The reload waits 2 seconds and is skipped if the activity is finishing;
                    // refreshFinish is called right after the request is sent, not when its
                    // response arrives.
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        //存储最后更新时间
        SharedPreferences.Editor editor = sp.edit();
        // Saves the current time as the label for the next refresh; commit writes it
        // synchronously.
        editor.putString("lastTime", currentTimeTwo);
        editor.commit();
    }

    /**
     * 加载数据
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // When the last page had fewer than 10 raw rows, no request is made and the footer reports
        // that there is no more data.
        if (lens < pageSize) {
            //结束加载更多
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // 千万别忘了告诉控件加载完毕了哦！
                    if (!isFinishing()) {
                        // The page advances only after the 1-second delay and only while the
                        // activity is still open; loadData steps it back if the new page fails.
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
