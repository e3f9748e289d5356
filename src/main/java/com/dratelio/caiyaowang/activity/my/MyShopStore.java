/*
 * Shows the user's followed shops as a paged list with pull-to-refresh and load-more, and lets the
 * user pick entries and delete them in an edit mode. loadData posts the token and page number,
 * appends each page's raw JSON items to jsonArrays, then rebuilds drugData from all of them, so
 * the adapter always receives the whole accumulated list. Pressing edit swaps the bottom bar for
 * an inflated menu with select-all, delete and cancel buttons. Checked rows are gathered in
 * selectList, partly through the adapter's onShowItemClick callback. A successful delete drops the
 * rows from both caches, leaves edit mode and reloads from page one.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DirectPurListActivity;
import com.dratelio.caiyaowang.adapter.MyShopStoreAdapter;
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

/**
 * 我的----->关注店铺
 */
public class MyShopStore extends BaseActivity implements MyShopStoreAdapter.OnShowItemClickListener, PullToRefreshLayout.OnRefreshListener {
    /**
     * Static handle to the running activity, set in onCreate and cleared in onDestroy only while
     * it still points to that same activity.
     */
    public static MyShopStore instance;
    private MyShopStore context;
    private MyTitleLayout title;
    private MyProcessDialog dialog;

    private RelativeLayout rootView;

    private LinearLayout button_group;
    private ListView listview;

    private BaseApplication application;
    private LinearLayout ll_edit;
    private LinearLayout menuView;
    private LinearLayout openView;

    /**
     * drugData holds the rows the adapter shows; selectList holds the subset chosen for deletion
     * and has to stay in step with each row's checked flag.
     */
    private List<DrugFactory> drugData = new ArrayList<>();
    private List<DrugFactory> selectList;
    private MyShopStoreAdapter myShopStoreAdapter;

    //无数据时的提示布局
    private RelativeLayout rl_no_product;
    //listview的分割线
    private View line_view;

    private PullToRefreshLayout refresh_view;
    /**
     * Static, so the edit state is shared by every instance of this activity; onCreate resets it
     * to false.
     */
    private static boolean isShow;//编辑状态

    //刷新时间
    private SharedPreferences sp;
    private String time_content = "";

    /**
     * pageSize is compared with lens, the item count of the most recent page: a full page of 20
     * means more pages may exist. currentPage starts at 1 and jsonArrays keeps the raw objects of
     * every page loaded so far.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    private JSONArray jsonArrays = new JSONArray();
    private int lens;
    /**
     * Used by onLoadMore to run the next page load after a delay.
     */
    private Handler mHandler;
    //加载完毕标记
    private TextView tv_over;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop_store);
        context = this;
        instance = this;
        isShow = false;//默认非编辑状态
        initView();
        bindClick();
        loadData();
    }

    /**
     * Wires the edit button and row taps; both depend on isShow to tell edit mode from normal
     * browsing.
     */
    private void bindClick() {
        //为编辑按钮添加点击事件
        ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode discards any earlier selection and flags every row to show
                // its checkbox before the adapter redraws.
                showMenu();//显示一栏选框
                isShow = true;
                selectList.clear();
                for (DrugFactory data : drugData) {
                    data.setShow(isShow);
                }
                myShopStoreAdapter.notifyDataSetChanged();

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only flips the row's checked flag; outside it, the tap opens
                // DirectPurListActivity with the shop id and buyType 2.
                if (isShow) {
                    DrugFactory factory = drugData.get(position);
                    if (factory.isChecked()) {
                        factory.setChecked(false);
                    } else {
                        factory.setChecked(true);
                    }
                    myShopStoreAdapter.notifyDataSetChanged();
                    // Logging only; this branch leaves selectList itself unchanged.
                    Log.d("select", selectList.size() + "");
                } else {
                    int id1 = drugData.get(position).getId();
                    context.startActivity(new Intent(context, DirectPurListActivity.class).putExtra("id", id1).putExtra("buyType", 2));
                }
            }
        });
    }

    private void initView() {
        // The dialog shown here is dismissed at the end of the first loadData or delectCollect
        // response.
        dialog = new MyProcessDialog(context);
        dialog.show();
        application = (BaseApplication) BaseApplication.getInstance();
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("关注店铺");//设置中间文字
        listview = (ListView) findViewById(R.id.listview);
        button_group = (LinearLayout) findViewById(R.id.button_group);
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        rootView = (RelativeLayout) this.findViewById(R.id.rootView);
        // menuView and button_group point to the same view, so hiding button_group for an empty
        // list also hides the bar that restoreView puts back.
        menuView = (LinearLayout) findViewById(R.id.button_group);

        //无数据时的提示布局
        rl_no_product = (RelativeLayout) findViewById(R.id.rl_no_product);
        //listview的分割线
        line_view = findViewById(R.id.line_view);

        selectList = new ArrayList<>();

        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // loadmoreView is assigned here so that loadData and onLoadMore can toggle it later.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        tv_over = (TextView) findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();

        //记录刷新时间
        sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);

        //listview数据设置
        myShopStoreAdapter = new MyShopStoreAdapter(context);
        // The adapter reports checkbox toggles back through onShowItemClick, which updates
        // selectList.
        myShopStoreAdapter.setOnShowItemClickListener(context);
    }

    /*
     * 显示一栏选项
     */
    private void showMenu() {
        // The delete menu is pinned to the bottom of rootView, taking the place of the removed
        // menuView.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        openView = (LinearLayout) inflater.inflate(R.layout.delmenu_layout, null);
        rootView.removeView(menuView);
        rootView.addView(openView, lp);

        //绑定全选按钮
        LinearLayout selectAll = (LinearLayout) openView.findViewById(R.id.selectAll);
        final ImageView img_select_all = (ImageView) openView.findViewById(R.id.img_select_all);
        final TextView tv_select_all = (TextView) openView.findViewById(R.id.tv_select_all);
        final TextView tvDelect = (TextView) openView.findViewById(R.id.tv_delect);
        final TextView tvCancel = (TextView) openView.findViewById(R.id.tv_cancel);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as the toggle state: "全选" checks every row and switches
                // to "反选"; "反选" unchecks every row and switches back.
                if ("全选".equals(tv_select_all.getText().toString())) {//全选
                    if (drugData != null) {
                        img_select_all.setImageResource(R.mipmap.login_agree_a);
                        for (DrugFactory data : drugData) {
                            if (!data.isChecked()) {
                                data.setChecked(true);
                                // The contains check keeps selectList free of duplicates when some
                                // rows were already checked one by one.
                                if (!selectList.contains(data)) {
                                    selectList.add(data);
                                }
                            }
                        }
                        myShopStoreAdapter.notifyDataSetChanged();
                        tv_select_all.setText("反选");
                    }

                } else if ("反选".equals(tv_select_all.getText().toString())) {//反选
                    if (drugData != null) {
                        img_select_all.setImageResource(R.mipmap.login_agree_n);
                        for (DrugFactory data : drugData) {
                            data.setChecked(false);
                            if (selectList.contains(data)) {
                                selectList.remove(data);
                            }
                        }
                        myShopStoreAdapter.notifyDataSetChanged();
                        tv_select_all.setText("全选");
                    }
                }
            }
        });
        //绑定删除按钮
        tvDelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete request is sent only when at least one row is selected; otherwise a
                // toast asks the user to pick items.
                if (selectList != null && selectList.size() > 0) {
                    delectCollect();
                } else {
                    Toast.makeText(context.getApplicationContext(), "请选择条目", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //绑定取消按钮
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel unchecks and hides every checkbox, empties the selection and swaps the
                // normal bottom bar back in.
                if (isShow) {
                    selectList.clear();
                    for (DrugFactory data : drugData) {
                        data.setChecked(false);
                        data.setShow(false);
                    }
                    myShopStoreAdapter.notifyDataSetChanged();
                    isShow = false;
                    restoreView();
                }

            }
        });
    }

    /**
     * Joins the selected ids with underscores into the sid parameter: ids 5 and 7 give "5_7", and
     * a single id 5 gives "5".
     */
    private void delectCollect() {
        String id = "";//sid=388_389_392
        for (int i = 0; i < selectList.size(); i++) {
            if (i == 0) {
                id += selectList.get(i).getId();
            } else {
                id += "_" + selectList.get(i).getId();
            }
        }
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("sid", id));
        parameters.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().post(parameters, "http://api.shopstore.example:81/api/fav/business_delete", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            // removeAll matches by the same objects that selectList took from
                            // drugData.
                            drugData.removeAll(selectList);
                            // The raw cache is filtered too, by comparing each item's id with
                            // every selected id, so a later page rebuild does not bring the
                            // deleted shops back.
                            JSONArray kept = new JSONArray();
                            for (int i = 0; i < jsonArrays.length(); i++) {
                                JSONObject item = jsonArrays.getJSONObject(i);
                                boolean deleted = false;
                                for (DrugFactory f : selectList) {
                                    if (f.getId() == item.getInt("id")) {
                                        deleted = true;
                                    }
                                }
                                if (!deleted) {
                                    kept.put(item);
                                }
                            }
                            jsonArrays = kept;
                            // If nothing is left, the empty-state layout replaces the list and the
                            // bottom bar.
                            if (drugData.size() <= 0) {
                                rl_no_product.setVisibility(View.VISIBLE);
                                refresh_view.setVisibility(View.GONE);
                                line_view.setVisibility(View.GONE);
                                button_group.setVisibility(View.GONE);
                            }
                            // Leaves edit mode the same way the cancel button does.
                            if (isShow) {
                                selectList.clear();
                                for (DrugFactory data : drugData) {
                                    data.setChecked(false);
                                    data.setShow(false);
                                }
                                myShopStoreAdapter.notifyDataSetChanged();
                                isShow = false;
                                restoreView();
                            }
                            myShopStoreAdapter.notifyDataSetChanged();
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            selectList.clear();
                            currentPage = 1;// 服务器的列表已前移，从第一页重读
                            loadData();
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every response, including empty or unparsable ones.
                dialog.dismiss();
            }
        });
    }

    /*
    * 恢复页面
    */
    private void restoreView() {
        // Puts the normal bar back and detaches the delete menu; nulling openView means a repeated
        // call does not try to remove it a second time.
        rootView.addView(menuView);
        if (openView != null) {
            rootView.removeView(openView);
            openView = null;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests currentPage; the reply's data.data array holds one object per shop with id,
        // name and logo.
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        list.add(new Parameter("page", currentPage));
        HttpManager.getInstance().post(list, "http://api.shopstore.example:81/api/fav/business_list", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                boolean loaded = false;
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            loaded = true;
                            JSONObject data = object.getJSONObject("data");
                            JSONArray list = data.getJSONArray("data");

                            // The empty state is shown only when the first page is empty; an empty
                            // later page keeps the rows already loaded.
                            if (list.length() <= 0 && currentPage <= 1) {
                                rl_no_product.setVisibility(View.VISIBLE);
                                refresh_view.setVisibility(View.GONE);
                                line_view.setVisibility(View.GONE);
                                button_group.setVisibility(View.GONE);
                            } else {
                                rl_no_product.setVisibility(View.GONE);
                                refresh_view.setVisibility(View.VISIBLE);
                                line_view.setVisibility(View.VISIBLE);
                                button_group.setVisibility(View.VISIBLE);
                            }
                            // Page one starts both caches fresh; later pages keep jsonArrays and
                            // only clear drugData, which is then rebuilt from every accumulated
                            // item. For example, a second page of 20 after 20 gives 40 raw items
                            // and 40 rows.
                            if (currentPage <= 1) {
                                jsonArrays = new JSONArray();
                                drugData = new ArrayList<>();
                            } else {
                                drugData.clear();
                            }
                            // selectList is emptied because every rebuilt row is a new object that
                            // starts unchecked.
                            selectList.clear();// 重建的条目都未选中
                            lens = list.length();
                            for (int i = 0; i < list.length(); i++) {
                                jsonArrays.put(list.get(i));
                            }
                            for (int i = 0; i < jsonArrays.length(); i++) {
                                DrugFactory drug = new DrugFactory();
                                // Copying isShow keeps checkboxes visible if a reload happens
                                // while edit mode is on.
                                drug.setShow(isShow);
                                drug.setChecked(false);
                                drug.setId(jsonArrays.getJSONObject(i).getInt("id"));
                                drug.setName(jsonArrays.getJSONObject(i).getString("name"));
                                drug.setLogo(jsonArrays.getJSONObject(i).getString("logo"));
                                drugData.add(drug);
                            }

                            // With 45 shops, pages hold 20, 20 and 5 items; on the third page lens
                            // is 5, below 20, so load-more is hidden and the end marker tv_over is
                            // shown.
                            if (lens < pageSize) {
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            } else {
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            myShopStoreAdapter.setData(drugData);
                            listview.setAdapter(myShopStoreAdapter);

                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            myShopStoreAdapter.notifyDataSetChanged();
                        } else if (code == 501) {
                            drugData = new ArrayList<>();
                            jsonArrays = new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            if (jsonArrays.length() > 0) {
                                drugData = JSON.parseArray(jsonArrays.toString(), DrugFactory.class);
                            }
                            myShopStoreAdapter.setData(drugData);
                            listview.setAdapter(myShopStoreAdapter);

                            myShopStoreAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // loaded is true only for code 200, so a failed later page rolls currentPage back:
                // if page 3 fails, currentPage returns to 2 and the next load-more asks for page 3
                // again.
                if (!loaded && currentPage > 1) {
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still refers to this activity.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Called by the adapter after a row's checkbox changes; the contains checks stop selectList
     * from gaining duplicates or removing a row it does not hold.
     */
    @Override
    public void onShowItemClick(DrugFactory data) {
        //把选中的item放入集合
        if (data.isChecked() && !selectList.contains(data)) {
            selectList.add(data);
        } else if (!data.isChecked() && selectList.contains(data)) {
            selectList.remove(data);
        }
    }


    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The header shows the previously stored time, because the current time is saved below
        // only after it has been displayed.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // isFinishing skips the reload if the activity is closing during the two-second
                // delay; refreshFinish is reported as soon as loadData has been called.
                if (!isFinishing()) {
                    currentPage = 1;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 2000);
        String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lastTime", currentTimeTwo);
        edit.commit();

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A short last page means there is nothing more to fetch; otherwise the page number is
        // advanced and the next page is loaded after one second.
        if (lens < pageSize) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        currentPage++;
                        loadData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

}
