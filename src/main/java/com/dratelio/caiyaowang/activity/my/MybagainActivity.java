/*
 * Shows the user's bargaining records as a list that pages in from the server, with
 * pull-to-refresh and load-more. onCreate wires the views and asks for page 1. onRefresh and
 * onLoadMore set currentPage and call loadData after a delay. loadData's callback appends each
 * page's items to jsonArrays, re-parses that whole array into beans and hands them to the adapter.
 * The size of the last page (lens) decides whether the load-more footer or the end text shows, and
 * onLoadMore also reads it to refuse further pages.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MyBargainAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MybagainBean;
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

public class MybagainActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private MyTitleLayout myTitleLayout;
	private MyProcessDialog dialog;
	private BaseApplication application;
	private String imgUrl;
	private MyBargainAdapter myBargainAdapter;
	private PullToRefreshLayout refresh_view;
	private ListView listView;
	private String time_content = "";
	private SharedPreferences sp;
	private Handler mHandler;
	private int pageSize = 20;
	private int currentPage = 1;
	/**
	 * Item count of the most recently received page; it is 0 until the first response, so a
	 * load-more before any page arrives reports no more data.
	 */
	private int lens;

	private List<MybagainBean> orderData;
	/**
	 * Holds every item received since the last page-1 load, in order; the shown list is rebuilt
	 * from this whole array, so each page adds to it rather than replacing it.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private TextView tv_over;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybagain);
		initView();
		loadData();
	}

	private void loadData() {
		myTitleLayout.setTitle("我的议价");
		List<Parameter> list = new ArrayList<Parameter>();
		String token = application.getToken();
		list.add(new Parameter("token", token));
		list.add(new Parameter("page", currentPage));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/order/talklist", 0, new OnHttpResponseListener() {

			@Override
			public void onHttpResponse(int requestCode, String response, Exception exception) {
				boolean loaded = false;
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						jsonObject.getString("msg");
						if (code == 200) {
							loaded = true;
							JSONObject data = jsonObject.getJSONObject("data");
							JSONArray data2 = data.getJSONArray("data");
							// Page 1 (from onCreate or a refresh) starts a fresh accumulator;
							// later pages keep the array and only drop the old bean list, which
							// the re-parse below replaces.
							if (currentPage <= 1) {
								jsonArrays = new JSONArray();
								orderData = new ArrayList<MybagainBean>();
							} else {
								orderData.clear();
							}
							lens = data2.length();
							for (int i = 0; i < data2.length(); i++) {
								jsonArrays.put(data2.get(i));
							}
							// Re-parses all accumulated items, e.g. after pages of 20 and 7 items
							// the adapter gets 27 beans; with nothing accumulated the list stays
							// empty.
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), MybagainBean.class);
							}
							// A short page means the server has nothing more: 7 < 20 hides the
							// footer and shows the end text, while exactly 20 keeps the footer
							// even if the next page turns out empty.
							if (lens < pageSize) {
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);
							} else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}
							myBargainAdapter.setData(orderData);
							// The adapter is set again on every response and the ListView height
							// recomputed from its children, so the full list height is laid out
							// inside the pull layout.
							listView.setAdapter(myBargainAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listView);
							myBargainAdapter.notifyDataSetChanged();
						} else if (code == 501) {
							orderData = new ArrayList<MybagainBean>();
							jsonArrays = new JSONArray();
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), MybagainBean.class);
							}
							myBargainAdapter.setData(orderData);
							listView.setAdapter(myBargainAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listView);
							myBargainAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Any unsuccessful response (empty, an unhandled code or bad JSON) undoes the
				// increment made by onLoadMore, so the next load-more asks for the same page
				// again.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				dialog.dismiss();
			}
		});
	}

	private void initView() {
		mHandler = new Handler();
		application = (BaseApplication) getApplication();
		sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
		myTitleLayout = (MyTitleLayout) findViewById(R.id.my_title);

		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		// loadData toggles this footer's visibility, so it must be assigned before the first
		// response arrives.
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) findViewById(R.id.tv_over);
		myBargainAdapter = new MyBargainAdapter(MybagainActivity.this);
		dialog = new MyProcessDialog(MybagainActivity.this);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// The page reset and request run 2 seconds later; refreshFinish is signalled right after
		// the request is sent, not when its response arrives.
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!MybagainActivity.this.isFinishing()) {
					currentPage = 1;
					loadData();// 这里是调用请求数据的方法
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 2000);

		String currentTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", currentTime);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Uses the size of the last received page, so a short page blocks further requests until a
		// refresh resets it.
		if (lens < pageSize) {
			// 显示没有更多数据
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			// 上拉加载更多操作
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 如果Activity销毁的话不做处理
					if (!MybagainActivity.this.isFinishing()) {
						// Incremented before the request; loadData decrements it again if the
						// response fails.
						currentPage++;
						loadData();// 这里是调用请求数据的方法
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);

		}
	}
}
