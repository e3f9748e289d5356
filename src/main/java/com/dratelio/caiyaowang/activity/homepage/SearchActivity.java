/*
 * Drives a drug search screen. A keyword is typed and sent with ENTER, or picked from the
 * recent-search tags. It goes to a search endpoint with a page number, a type and sometimes an
 * sid, and the filtered reply is shown in a list with pull-to-refresh and load-more. Past keywords
 * live in a local SQLite table: initSearchHistory opens the database that saveSearchRecord and
 * isHasRecord use, and it loads the newest ten into the tag layout on start and after each save.
 * Paging state (currentPage, lens, jsonArrays, searchDrugList) is shared by loadDrugData,
 * onRefresh and onLoadMore.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.adapter.SearchListAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.database.SQLiteHelper;
import com.dratelio.caiyaowang.flowlayout.FlowLayout;
import com.dratelio.caiyaowang.flowlayout.TagAdapter;
import com.dratelio.caiyaowang.flowlayout.TagFlowLayout;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.SQLSearchHistory;
import com.dratelio.caiyaowang.model.SearchDrug;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener
{
    private SearchActivity context;
    private ImageView aci_left_btn;
    private RelativeLayout rlBack, rlRight, search_title, tc_rel_null;
    private ImageView img_right, img_clear_text;
    private RelativeLayout rl_search;
    private NoScrollListView listView;
    private ImageView img;
    private EditText edit_search;
    private LinearLayout ll_search_history;
    private PullToRefreshLayout refresh_view;
    private SharedPreferences sp;
    private BaseApplication application = null;
    /**
     * Holds every item that passed the is_check/is_sale filter on the pages loaded since the last
     * page-1 request; later pages append to it, and the whole array is parsed again into
     * searchDrugList.
     */
    private JSONArray jsonArrays = new JSONArray();
    private SearchListAdapter searchListAdapter;
    private TextView tv_over, tv_clear_history;
    private TagFlowLayout fl_lately;
    private List<String> hotList;

    private MyProcessDialog myProcessDialog, dialog;
    private List<SearchDrug> searchDrugList;
    private String searchText;
    private Handler mHandler;
    /**
     * Expected page length; a page whose raw item count (lens) is below it is treated as the last
     * one.
     */
    private int pageSize = 10;
    /**
     * 1-based page sent to the server; reset to 1 for each new search or refresh, raised by
     * load-more and lowered again when that load fails.
     */
    private int currentPage = 1;
    private String time_content = "";
    /**
     * Raw item count of the most recent page, taken before filtering, so items that are filtered
     * out still count toward a full page.
     */
    private int lens;
    /**
     * Static handle to the live screen; onDestroy clears it only if it still points at this
     * instance.
     */
    public static SearchActivity instance = null;

    private SQLiteHelper dbHelper;
    private static String DB_NAME = "main_search_history.db";
    private static int DB_VERSION = 1;
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * Backs the recent-search tag layout; initSearchHistory clears it and fills it again from the
     * database.
     */
    private List<SQLSearchHistory> searchRecordList;
    /**
     * Set from the application's login type in onResume; checkLogin uses it to pick which field of
     * the reply holds the rank.
     */
    private int login_type = 0;

    private int item_type = 0;
    /**
     * Search type sent with every query; it stays "3" unless the launching Intent carries one, and
     * types "1" and "2" also send sid.
     */
    private String type = "3";
    private String sid = "";
    private int buyType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        instance = this;
        initView();
        bindClick();
        // Opens the database here, before any handler that saves or checks a record can run.
        initSearchHistory();
        getLastIntent();
    }

    private void getLastIntent()
    {
        Intent intent = getIntent();
        type = intent.getStringExtra("type") == null ? type : intent.getStringExtra("type");
        // sid stays null when the Intent has no such extra.
        sid = intent.getStringExtra("sid");
    }

    private void initView()
    {
        search_title = (RelativeLayout) findViewById(R.id.search_title);
        ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        aci_left_btn = (ImageView) findViewById(R.id.aci_left_btn);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        listView = (NoScrollListView) findViewById(R.id.listView);
        img = (ImageView) findViewById(R.id.img);
        img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
        tv_clear_history = (TextView) findViewById(R.id.tv_clear_history);
        edit_search = (EditText) findViewById(R.id.edit_search);
        rlRight = (RelativeLayout) findViewById(R.id.rlRight);

        img_right = (ImageView) findViewById(R.id.img_right);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        tc_rel_null = (RelativeLayout) findViewById(R.id.tc_rel_null);
        // Keeps a handle to the load-more footer so loadDrugData can hide it when the last page is
        // reached.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
        mHandler = new Handler();
        // Holds only the time of the last pull-to-refresh, under the key "lastTime".
        sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
        searchListAdapter = new SearchListAdapter(context);
        tv_over = (TextView) findViewById(R.id.tv_over);
        myProcessDialog = new MyProcessDialog(context);
        fl_lately = (TagFlowLayout) findViewById(R.id.fl_lately);
        searchRecordList = new ArrayList<>();
        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);
    }

    private void bindClick()
    {
        rlBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        fl_lately.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
        {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent)
            {
                // Tapping a recent tag runs that keyword again from page 1, without saving it
                // again or hiding the history panel.
                String search = searchRecordList.get(position).getSearch();
                searchText = search;
                edit_search.setText(searchText);
                currentPage = 1;
                loadDrugData();
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String loginType = application.getLoginType();
                // Only login type "0" goes through the server login check before a result opens.
                if (loginType.equals("0"))
                {
                    checkLogin(position);

                } else if (loginType.equals("1"))
                {

                }
            }
        });

        tv_clear_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // db is set by initSearchHistory; after the table is emptied, the tag layout gets
                // a fresh empty list instead of being loaded again from the database.
                if (db != null)
                {
                    dbHelper.emptyHistoryRecord(db);
                    searchRecordList = new ArrayList<SQLSearchHistory>();
                    fl_lately.setAdapter(new TagAdapter<SQLSearchHistory>(searchRecordList)
                    {
                        @Override
                        public View getView(FlowLayout parent, int position, SQLSearchHistory history)
                        {
                            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_fl_search, fl_lately, false);
                            tv.setText(searchRecordList.get(position).getSearch());
                            return tv;
                        }
                    });
                    Toast.makeText(context.getApplicationContext(), "清除搜索历史成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
        edit_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String content = s.toString();
                if (content.length() <= 0)
                {
                    img_clear_text.setVisibility(View.GONE);
                } else
                {
                    img_clear_text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        edit_search.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Reacting only to ACTION_DOWN runs one search per ENTER press, not one for the
                // press and one for the release. Returning false lets the key event go on to the
                // field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String search = edit_search.getText().toString();
                    searchText = search;
                    ll_search_history.setVisibility(View.GONE);
                    // Saved before the request, so a search with no results still enters the
                    // history; saveSearchRecord skips empty text.
                    saveSearchRecord(searchText);
                    currentPage = 1;
                    loadDrugData();
                }
                return false;
            }
        });
        img_clear_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing returns to the history view: the results and the empty-state panel are
                // both hidden.
                searchText = "";
                edit_search.setText("");
                ll_search_history.setVisibility(View.VISIBLE);
                refresh_view.setVisibility(View.GONE);
                tc_rel_null.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // An empty login type leaves login_type at its previous value, which is 0 on the first
        // resume.
        if (!StringUtil.isEmpty(application.getLoginType()))
        {
            login_type = Integer.parseInt(application.getLoginType());
        }
    }

    /**
     * Requests page currentPage for searchText and rebuilds the list from the reply. Page 1 starts
     * jsonArrays and searchDrugList afresh. Later pages append their filtered items to jsonArrays
     * and parse the whole array again, so the adapter always gets every loaded item. A reply
     * counts as loaded only with code 200; otherwise a page above 1 is stepped back.
     */
    private void loadDrugData()
    {
        myProcessDialog.show();
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("keyword", searchText));
        list.add(new Parameter("page", Integer.valueOf(currentPage)));
        list.add(new Parameter("type", type));
        // sid is sent only for types "1" and "2".
        if (type.equals("1") || type.equals("2"))
        {
            list.add(new Parameter("sid", sid));
        }
        HttpManager.getInstance().get(list, "http://api.shop.example:81/api/special_search", 0,
                new OnHttpResponseListener()
                {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e)
                    {
                        boolean loaded = false;
                        if (!StringUtil.isEmpty(resultJson))
                        {
                            try
                            {
                                // Shows the list before the code is checked. Only code 501, a JSON
                                // error or an empty filtered result switch to the empty-state
                                // panel, so other non-200 codes leave the list visible with its
                                // earlier contents.
                                inStockCommodity();
                                JSONObject object = new JSONObject(resultJson);
                                int code = object.getInt("code");
                                String msg = object.getString("msg");
                                if (code == 200)
                                {
                                    loaded = true;
                                    JSONObject data = object.getJSONObject("data");
                                    JSONArray dataArrays = data.getJSONArray("data");
                                    if (currentPage <= 1)
                                    {
                                        jsonArrays = new JSONArray();
                                        searchDrugList = new ArrayList<SearchDrug>();
                                    } else
                                    {
                                        searchDrugList.clear();
                                    }

                                    lens = dataArrays.length();
                                    for (int i = 0; i < dataArrays.length(); i++)
                                    {
                                        int is_check = dataArrays.getJSONObject(i).getInt("is_check");
                                        int is_sale = dataArrays.getJSONObject(i).getInt("is_sale");
                                        // Keeps only items that are both checked and on sale; for
                                        // example, a page of 10 with 3 failing adds 7 to
                                        // jsonArrays.
                                        if (is_check == 1 && is_sale == 1)
                                        {
                                            jsonArrays.put(dataArrays.get(i));
                                        }
                                    }
                                    if (jsonArrays.length() > 0)
                                    {
                                        searchDrugList = JSON.parseArray(jsonArrays.toString(), SearchDrug.class);
                                    }
                                    // Uses the raw page length, not the filtered count: in the
                                    // example above lens is 10, so load-more stays visible, while
                                    // a page of 7 raw items shows tv_over instead.
                                    if (lens < pageSize)
                                    {
                                        refresh_view.loadmoreView.setVisibility(View.GONE);
                                        tv_over.setVisibility(View.VISIBLE);
                                    } else
                                    {
                                        refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                        tv_over.setVisibility(View.GONE);
                                    }
                                    // If nothing passes the filter on page 1, the empty-state
                                    // panel is shown. On later pages, items from earlier pages
                                    // keep jsonArrays non-empty, so the list stays.
                                    if (jsonArrays.length() > 0)
                                    {
                                        searchListAdapter.setData(searchDrugList);
                                        listView.setAdapter(searchListAdapter);
                                        searchListAdapter.notifyDataSetChanged();
                                    } else
                                    {
                                        noCommodity();
                                    }

                                } else if (code == 501)
                                {
                                    noCommodity();
                                }
                            } catch (JSONException e1)
                            {
                                e1.printStackTrace();
                                noCommodity();
                            }
                        }
                        // Covers an empty reply, a non-200 code and a JSON error: a failed page 3
                        // sets currentPage back to 2, so the next load-more asks for page 3 again.
                        if (!loaded && currentPage > 1)
                        {
                            currentPage--;
                        }
                        myProcessDialog.dismiss();
                    }
                });
    }

    /**
     * 有商品
     */
    public void inStockCommodity()
    {
        refresh_view.setVisibility(View.VISIBLE);
        tc_rel_null.setVisibility(View.GONE);
    }

    /**
     * 暂无商品
     */
    private void noCommodity()
    {
        refresh_view.setVisibility(View.GONE);
        tc_rel_null.setVisibility(View.VISIBLE);
        myProcessDialog.dismiss();
    }

    private void loadData()
    {
        hotList = new ArrayList<>();
        hotList.add("健康悠享");
        hotList.add("森福罗");
        hotList.add("二甲双胍");
        hotList.add("非典");
        hotList.add("他克莫司软膏");
        hotList.add("安素");
        hotList.add("血糖仪");
        hotList.add("速效救心丸");
        hotList.add("汤臣倍健");
        hotList.add("隐形眼镜护理液");
        hotList.add("阿奇霉素");
    }

    /**
     * Inserts the keyword only if it is non-empty and not yet stored. initSearchHistory then
     * clears the in-memory list and loads it again from the database, which replaces the added
     * entry. Needs db opened by initSearchHistory.
     */
    public void saveSearchRecord(String search)
    {
        if (search.length() > 0 && !isHasRecord(search))
        {
            ContentValues cv = new ContentValues();
            cv.put("search", search);
            Long id = db.insert("search_main_history", "_id", cv);
            SQLSearchHistory history = new SQLSearchHistory();
            history.setId("" + id);
            history.setSearch(search);
            searchRecordList.add(history);
        }
        initSearchHistory();
    }

    public boolean isHasRecord(String search)
    {
        // Scans every row and compares with equals, so the match is exact and case-sensitive.
        Cursor cursor = db.query("search_main_history", null, null, null, null, null, null);
        boolean isHas = false;
        while (cursor.moveToNext())
        {
            String search_name = cursor.getString(cursor.getColumnIndexOrThrow("search"));
            if (search.equals(search_name))
            {
                isHas = true;
            }
        }
        cursor.close();
        return isHas;
    }

    public void initSearchHistory()
    {
        searchRecordList.clear();
        try
        {
            if (dbHelper == null)
            {
                dbHelper = new SQLiteHelper(this, DB_NAME, null, DB_VERSION, 1);
            }
            db = dbHelper.getWritableDatabase();
            // Newest first by _id and at most 10 rows, so older keywords stay in the table but are
            // not shown.
            cursor = db.query("search_main_history", null, null, null, null, null, "_id DESC", "10");
            cursor.moveToFirst();
            // Reads column 0 as the id and column 1 as the keyword, and stops at the end or at the
            // first null keyword. An empty cursor is already after-last once moveToFirst runs, so
            // getString is never reached.
            while (!cursor.isAfterLast() && (cursor.getString(1) != null))
            {
                SQLSearchHistory history = new SQLSearchHistory();
                history.setId(cursor.getString(0));
                history.setSearch(cursor.getString(1));
                searchRecordList.add(history);
                cursor.moveToNext();
            }
            dbHelper.count(db);
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            // The pre-increment and pre-decrement cancel out. With DB_VERSION 1 it becomes 2, the
            // first argument takes it back to 1, and the second reads 1. So onUpgrade gets (db, 1,
            // 1) and DB_VERSION ends unchanged.
            ++DB_VERSION;
            dbHelper.onUpgrade(db, --DB_VERSION, DB_VERSION);
        }
        cursor.close();
        // The adapter reads keywords from searchRecordList by position, not from the item
        // argument, so this list and the adapter's list have to match.
        fl_lately.setAdapter(new TagAdapter<SQLSearchHistory>(searchRecordList)
        {
            @Override
            public View getView(FlowLayout parent, int position, SQLSearchHistory history)
            {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_fl_search, fl_lately, false);
                tv.setText(searchRecordList.get(position).getSearch());
                return tv;
            }
        });
    }

    /**
     * Checks the stored token with the server before opening the result at position. With code
     * 200, the rank comes from "rank" for login_type 0 or "rank_id" for 1, and is stored in the
     * application. An empty rank, which includes any other login_type, sends the user to upload
     * documents; otherwise the drug detail screen opens with the item id and buyType 9.
     */
    private void checkLogin(final int position)
    {
        dialog.show();
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().get(list, "http://api.shop.example:81/api/judgeLogin", 0,
                new OnHttpResponseListener()
                {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e)
                    {
                        if (!StringUtil.isEmpty(resultJson))
                        {
                            try
                            {
                                JSONObject object = new JSONObject(resultJson);
                                int code = object.getInt("code");
                                String msg = object.getString("msg");
                                if (code == 200)
                                {
                                    JSONObject data = object.getJSONObject("data");
                                    String rank = "";
                                    if (login_type == 0)
                                    {
                                        rank = data.getString("rank");
                                    } else if (login_type == 1)
                                    {
                                        rank = data.getString("rank_id");
                                    }
                                    application.setLevel(rank);

                                    if ("".equals(rank))
                                    {
                                        Toast.makeText(context.getApplicationContext(), "请上传证件并等待审核通过", Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(context, DocumentActivity.class));
                                    } else
                                    {
                                        // position indexes searchDrugList, which holds every
                                        // loaded page in list order, so it matches the row that
                                        // was tapped.
                                        int id = searchDrugList.get(position).getId();
                                        startActivity(new Intent(context, DrugDetailsActivity.class).putExtra("id", id).putExtra("buyType", 9));
                                    }
                                } else
                                {
                                    Toast.makeText(context.getApplicationContext(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        // Leaves the static handle alone if a newer instance has already replaced it.
        if (instance == this)
        {
            instance = null;
        }
        if (dbHelper != null)
        {
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
    {
        // Shows the time saved by the previous refresh; the current time is stored only at the end
        // of this method.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
                + sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Waits 2 seconds before loading page 1 again; the isFinishing check skips the reload if
        // the screen is closing by then.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (!isFinishing())
                {
                    currentPage = 1;
                    loadDrugData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);// 刷新结束
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String currentTime = DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastTime", currentTime);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
    {
        // lens still holds the raw length of the last page, so a short page ends paging without a
        // request.
        if ((lens < pageSize))
        {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        } else
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // After a 1-second delay, the next page is requested, and the layout is told
                    // SUCCEED as soon as loadDrugData returns.
                    if (!isFinishing())
                    {
                        currentPage++;
                        loadDrugData();
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }

}
