/*
 * Shows the user's browsing footprint as a paged list with pull-to-refresh and load-more. Each
 * page fetched in loadData is appended to the shared jsonArrays accumulator, and the whole
 * accumulator is re-parsed into orderData, so the adapter receives every item loaded so far.
 * currentPage selects the page to fetch, lens holds the size of the last page received, and a page
 * shorter than pageSize marks the end of the list. onRefresh reloads from page 1 after a short
 * delay, onLoadMore advances one page, and tapping a row opens its drug details.
 */
package com.dratelio.caiyaowang.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.adapter.OrderFootprintAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FootPrint;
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
 * 我的足迹
 */
public class FootprintActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
	public static FootprintActivity instance;
	private FootprintActivity context;
	private MyTitleLayout my_title;
	private BaseApplication application;
	private MyProcessDialog dialog;
	private ListView listview;
	private PullToRefreshLayout refresh_view;
	private Handler mHandler;
	private SharedPreferences sp;
	private TextView tv_over;
	private List<FootPrint> orderData;

	private OrderFootprintAdapter orderFootprintAdapter;
	private String time_content = "";
	/**
	 * Item count of the most recently received page; onLoadMore and the footer both compare it
	 * with pageSize to decide whether more pages exist.
	 */
	private int lens;
	private int pageSize = 8;
	private int currentPage = 1;
	/**
	 * Raw items of all pages loaded since the last page-1 load; orderData is rebuilt from it on
	 * each response.
	 */
	private JSONArray jsonArrays = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint);
		this.context = this;
		this.instance = this;
		initView();
		loadData();
		bindClick();
	}

	private void initView() {
		my_title = (MyTitleLayout) findViewById(R.id.my_title);
		dialog = new MyProcessDialog(context);
		dialog.show();
		listview = (ListView) findViewById(R.id.listview);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view
				.findViewById(R.id.loadmore_view);
		tv_over = (TextView) findViewById(R.id.tv_over);
		// The end-of-list text shows until the first response decides between it and the load-more
		// footer.
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		// Holds only the last pull-to-refresh time, under "lastTime", which is shown in the
		// refresh header.
		sp = context.getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		orderFootprintAdapter = new OrderFootprintAdapter(context);
	}

	private void bindClick() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, DrugDetailsActivity.class);
				// The position indexes orderData, which is the same list handed to the adapter, so
				// the tapped row and its data line up; the id and type travel as the "id" and
				// "buyType" extras.
				intent.putExtra("id", orderData.get(position).getId());
				intent.putExtra("buyType", orderData.get(position).getType());
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		my_title.setTitle("我的足迹");
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("token", application.getToken()));
		list.add(new Parameter("type", "1"));
		list.add(new Parameter("page", currentPage));
		HttpManager.getInstance().get(list,
				"http://api.shop-backend.example:81/api/scan", 0,
				new OnHttpResponseListener() {

					@Override
					public void onHttpResponse(int requestCode, String result,
							Exception exception) {
						boolean loaded = false;
						if (!StringUtil.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								if (code == 200) {
									loaded = true;
									JSONObject datas = jsonObject
											.getJSONObject("data");
									JSONArray jsonArray = datas
											.getJSONArray("data");
									// Page 1 starts a fresh accumulator and list, so a refresh
									// drops old items; later pages keep jsonArrays and only
									// discard the parsed list, which is rebuilt below.
									if(currentPage <= 1){
										jsonArrays = new JSONArray();
										orderData = new ArrayList<FootPrint>();
									}else{
										orderData.clear();
									}
									// lens takes the raw size of this page; e.g. pages of 8, 8 and
									// 3 items leave jsonArrays with 19 entries and lens at 3,
									// which is under pageSize, so the load-more footer hides and
									// the end text shows.
									lens = jsonArray.length();
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonArrays.put(jsonArray.get(i));
									}
									// The whole accumulator is re-parsed rather than only the new
									// page, so orderData holds every loaded item in order.
									if(jsonArrays.length() > 0){
										orderData = JSON.parseArray(jsonArrays.toString(),
												FootPrint.class);
									}
									if (lens < pageSize) {
										refresh_view.loadmoreView
												.setVisibility(View.GONE);
										tv_over.setVisibility(View.VISIBLE);
									} else {
										refresh_view.loadmoreView
												.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}
									orderFootprintAdapter.setData(orderData);
									// The adapter is set again on each response and the list
									// height is recomputed from its children, so the ListView
									// sizes itself to all loaded rows.
									listview.setAdapter(orderFootprintAdapter);
									ListViewUtils
											.setListViewHeightBasedOnChildren(listview);
									orderFootprintAdapter
											.notifyDataSetChanged();
								}
								else if(code == 501){
									orderData = new ArrayList<FootPrint>();
									refresh_view.loadmoreView
									.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);
									if(jsonArrays.length() > 0){
										orderData = JSON.parseArray(jsonArrays.toString(),
												FootPrint.class);
									}
									orderFootprintAdapter.setData(orderData);
									listview.setAdapter(orderFootprintAdapter);
									ListViewUtils
											.setListViewHeightBasedOnChildren(listview);
									orderFootprintAdapter.notifyDataSetChanged();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// When a later page fails, returns an empty result or returns any code
						// other than 200, the page counter steps back so the next load-more
						// requests the same page again.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						dialog.dismiss();
					}
				});
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		time_content = getResources().getString(
				R.string.xlistview_header_last_refresh_time);
		// The header text is the fixed label plus the previously saved time, which is empty on the
		// first refresh; the new time is saved below after the reload is scheduled, so it appears
		// on the next pull.
		time_content += sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				if (!context.isFinishing()) {
					// Runs 2 seconds after the pull and restarts from page 1; it is skipped if the
					// activity is already finishing.
					currentPage = 1;
					loadData();
					pullToRefreshLayout
							.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);
		String currentTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", currentTime);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载下一页数据
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!context.isFinishing()) {
						// The page advances only inside the delayed task, after the finishing
						// check, so a closed screen does not shift the counter.
						currentPage++;
						loadData();
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still refers to this object, so destroying an older instance leaves a
		// newer one in place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
