/*
 * Lists items in a two-column grid, paging through either a type listing or a keyword search.
 * loadData picks the endpoint from searchText and requests currentPage. Its callback appends each
 * page's rows to jsonArrays, rebuilds drugFactoryData from all pages so far and rebinds the
 * adapter. Search, clear, pull-to-refresh and load-more only change searchText or currentPage
 * before calling loadData, and a failed page rolls currentPage back. Tapping an item opens
 * OrdinaryPurListActivity with its id and the buyType this screen was started with.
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
 * 普通药批
 */
public class OrdinaryPurchaseActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{

	private OrdinaryPurchaseActivity context;
	private GridView gridView;
	private RelativeLayout rlBack;
	private DirectPurchaseAdapter directPurchaseAdapter;
	/**
	 * Read from the starting intent, -1 when absent, and only forwarded to the detail screen.
	 */
	private int buyType = -1;
	private PullToRefreshLayout refresh_view;
	private TextView tv_over;

	private String time_content = "";
	// 上下拉刷新
	private Handler mHandler;
	private SharedPreferences sp;
	/**
	 * A page shorter than pageSize counts as the last one: if 20 rows are requested and 7 come
	 * back, load-more is hidden.
	 */
	private int pageSize = 20;
	private int currentPage = 1;
	/**
	 * Row count of the latest successful page; onLoadMore compares it with pageSize before asking
	 * for another page.
	 */
	private int lens;
	/**
	 * Raw rows from every page loaded since the last reload of page 1; drugFactoryData is
	 * re-parsed from it on each success.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private List<DrugFactory> drugFactoryData;
	private ImageView img_clear_text;
	private EditText edit_search;//搜索输入框
	private String searchText;//搜索条件

	private MyProcessDialog dialog;
	private BaseApplication application;
	/**
	 * Cleared in onDestroy only while it still points at this instance.
	 */
	public static OrdinaryPurchaseActivity instence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordinary_purchase);
		context = this;
		getLastIntent();
		initView();
		loadData();
		bindClick();
		instence = this;
	}

	@Override
	protected void onDestroy() {
		if (instence == this) {
			instence = null;
		}
		super.onDestroy();
	}

	private void getLastIntent() {
		Intent intent = getIntent();
		buyType = intent.getIntExtra("buyType",-1);
	}

	private void initView() {
		dialog = new MyProcessDialog(context);
		// Shown before the first request and dismissed at the end of every loadData callback,
		// including empty or unparsable responses.
		dialog.show();
		gridView = (GridView) findViewById(R.id.gridView);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		img_clear_text = (ImageView) findViewById(R.id.img_clear_text);
		edit_search = (EditText) findViewById(R.id.edit_search);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		// Holds the time of the last pull-to-refresh under the key lastTime.
		sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
		directPurchaseAdapter = new DirectPurchaseAdapter(context);
		application = (BaseApplication) getApplication();
	}

	private void bindClick() {
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                Intent intent = new Intent(context, OrdinaryPurListActivity.class);
				int id2 = drugFactoryData.get(position).getId();
				// Id -1 marks the padding cell added for odd counts, so tapping it opens nothing.
				if (id2 != -1) {
					intent.putExtra("id", id2);
                    intent.putExtra("buyType", buyType);
					startActivity(intent);
				}
			}
		});

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = s.toString();
				if (content.length() <= 0) {
					img_clear_text.setVisibility(View.GONE);
				} else {
					img_clear_text.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter starts a new search from page 1; returning false still lets the EditText
				// handle the key itself.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(context.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String content = edit_search.getText().toString();
					dialog.show();
					searchText = content;
					currentPage = 1;
					loadData();
				}
				return false;
			}

		});

		img_clear_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing empties searchText, so the next loadData uses the type listing instead
				// of the keyword search.
				edit_search.setText("");
				searchText = "";
				currentPage = 1;
				loadData();
			}

		});
	}	
	
	private void loadData() {
		
		String url = "";

		List<Parameter> parameters = new ArrayList<>();
		// Empty searchText requests the type listing with type 1; otherwise the keyword search
		// also sends uid, with type 2.
		if(StringUtil.isEmpty(searchText)){
			// 刷新搜索框
			url = "http://api.pharma-portal.example:81/api/typelist";
			parameters.add(new Parameter("page", currentPage));
			parameters.add(new Parameter("type", 1));
			parameters.add(new Parameter("token",application.getToken()));

		}else{
			url = "http://api.pharma-portal.example:81/api/find_business";

			parameters.add(new Parameter("page", currentPage));
			parameters.add(new Parameter("keyword", searchText));
			parameters.add(new Parameter("uid", application.getUid()));
			parameters.add(new Parameter("token",application.getToken()));
			parameters.add(new Parameter("type", 2));

		}

		HttpManager.getInstance().get(parameters,url, 0,
				new OnHttpResponseListener() {

					@Override
					public void onHttpResponse(int requestId, String result,
							Exception error) {
						boolean loaded = false;
						if (!StringUtil.isEmpty(result)) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								int code = json.getInt("code");
								String msg = json.getString("msg");
								if (code == 200) {
									loaded = true;
									JSONObject data = json.getJSONObject("data");
									JSONArray array = data.getJSONArray("data");
									// Later pages keep jsonArrays and add to it, while page 1
									// starts both collections fresh; either way the list is
									// rebuilt below from the full accumulated array.
									if (currentPage > 1) {
										drugFactoryData.clear();
									} else {
										jsonArrays = new JSONArray();
										drugFactoryData = new ArrayList<DrugFactory>();
									}
									lens = array.length();
									for (int i = 0; i < array.length(); i++) {
										jsonArrays.put(array.get(i));
									}
									if (jsonArrays.length() > 0) {
										drugFactoryData = JSON.parseArray(jsonArrays.toString(), DrugFactory.class);
									}
									if (lens < pageSize) {//如果加载数据小于请求条数，隐藏下拉加载部分
										refresh_view.loadmoreView.setVisibility(View.GONE);
										tv_over.setVisibility(View.VISIBLE);
									} else {
										refresh_view.loadmoreView.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}

									// 奇数条时补一个占位项，使两列网格填满
									if(jsonArrays.length() % 2 != 0){
										// With 20 + 7 = 27 rows, the grid gets 28 cells, the last
										// one an empty DrugFactory with id -1.
										DrugFactory data1 = new DrugFactory();
										data1.setId(-1);
										drugFactoryData.add(data1);
									}

									directPurchaseAdapter.setData(drugFactoryData);
									gridView.setAdapter(directPurchaseAdapter);
									// The grid height is recomputed for two columns after each
									// bind, so the grid's height follows its row count.
									ListViewUtils.setGridViewHeightBasedOnChildren(gridView,2);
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
									ListViewUtils.setGridViewHeightBasedOnChildren(gridView,2);
									directPurchaseAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A response that did not succeed undoes the page step: if page 3 fails,
						// currentPage is left at 2, so the next load-more asks for page 3 again.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						dialog.dismiss();
					}
				});
	}



	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The label shows the time saved by the previous refresh; the current time is saved below,
		// before the reload finishes.
		time_content = getResources().getString(
				R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");

		pullToRefreshLayout.setRefreshTime(time_content);
		// 延迟后从第一页重新加载
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// After the 2 s delay, the list reloads from page 1 unless the activity is
				// finishing; refreshFinish is reported right away, not when the response arrives.
				if (!isFinishing()) {
					currentPage = 1;
					loadData();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 2000);

		String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", currentTimeTwo);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// A short last page means there is nothing more to fetch, so the footer reports NO_MORE
		// without a request.
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						// 加载下一页，更新适配器
						currentPage += 1;
						loadData();
						// loadData returns before its response arrives, so this notify and the
						// SUCCEED result come before the new page; the callback rebinds the
						// adapter itself.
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
