/*
 * Lists the user's change-balance records using the same paging scheme as the after-sale list:
 * each code-200 reply appends its page to jsonArrays and re-parses the whole array into list. The
 * request sends type 1 for login type "0" and type 2 for "1", and leaves type out for any other
 * value. onRefresh reloads page 1 after 2 s. onLoadMore fetches the next page after 1 s, only when
 * the previous page held pageSize items. A page that fails to load steps currentPage back.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DirectPurchaseActivity;
import com.dratelio.caiyaowang.adapter.PocketDetailsAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.PocketDetails;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零钱明细
 */
public class PocketDetailsActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private MyTitleLayout title;//title
	private PullToRefreshLayout refresh_view;// 刷新
	private NoScrollListView listView;//展示消息
	private TextView tv_over; // 显示数据完毕
	private PocketDetailsAdapter pocketDetailsAdapter;//适配器
	/**
	 * Parsed form of jsonArrays. loadData's local parameter list has the same name, which is why
	 * that method writes PocketDetailsActivity.this.list.
	 */
	private List<PocketDetails> list;//数据对象
	private MyProcessDialog dialog;//加载对话框
	private BaseApplication application;
	private PocketDetailsActivity context;
	private Handler mHandler;//延迟管理
	private SharedPreferences sp;//本地存储刷新时间
	private String time_content = "";// 上次刷新时间
	/**
	 * Compared against each page's length but never sent; a shorter page ends load-more.
	 */
	private int pageSize = 20;
	/**
	 * 1-based page sent as "page". onLoadMore raises it, onRefresh resets it, and an unloaded
	 * later page lowers it.
	 */
	private int currentPage = 1;
	public static DirectPurchaseActivity instance;
	/**
	 * Raw items from every page since the last reload of page 1.
	 */
	private JSONArray jsonArrays = new JSONArray();
	/**
	 * Item count of the latest code-200 page. It starts at 0, so load-more says no more until a
	 * full page has loaded.
	 */
	private int lens;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pocket_details);
		this.context = this;
		initView();
		bindClick();
		// Runs after initView, which sets application, refresh_view, the adapter and dialog that
		// the reply handler needs.
		loadData();
	}

	private void initView() {
		title = (MyTitleLayout) findViewById(R.id.title);
		title.setTitle("零钱明细");

		listView = (NoScrollListView) findViewById(R.id.listView);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		// Kept on the layout so loadData can show or hide the load-more footer.
		refresh_view.loadmoreView = refresh_view
				.findViewById(R.id.loadmore_view);
		tv_over = (TextView) findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);

		mHandler = new Handler();
		// Shares the "lastTime" key with PCOrderAfterSaleActivity, so either screen's pull updates
		// the time the other displays.
		sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
		pocketDetailsAdapter = new PocketDetailsAdapter(context);
		application = (BaseApplication) BaseApplication.getInstance();
		dialog = new MyProcessDialog(context);
		// Shown only here, so only the first load displays it.
		dialog.show();
	}

	private void loadData() {
		List<Parameter> list = new ArrayList<>();
		list.add(new Parameter("page", currentPage));
		if (application.getLoginType().equals("0")){
			//个采类型
			list.add(new Parameter("type", 1));
		}else if (application.getLoginType().equals("1")){
			//商家类型
			list.add(new Parameter("type", 2));
		}
		list.add(new Parameter("token", application.getToken()));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/get_gold_log", 0,
				new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestId, String result,
											   Exception error) {
						// Stays false unless the code is 200. It controls the page rollback below.
						boolean loaded = false;
						if(!StringUtil.isEmpty(result)){
							try {
								JSONObject mJsonObject = new JSONObject(result);
								int code = mJsonObject.getInt("code");
								String msg = mJsonObject.getString("msg");
								if (code == 200) {
									loaded = true;
									JSONObject jsonObject = mJsonObject.getJSONObject("data");
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									// Page 1 discards previous pages. A later page keeps the raw
									// array and only clears the parsed list before it is rebuilt.
									if(currentPage<=1){
										jsonArrays = new JSONArray();
										PocketDetailsActivity.this.list = new ArrayList<PocketDetails>();
									}else {
										PocketDetailsActivity.this.list.clear();
									}
									// Example: pages of 20 and then 5 records give 25 rows, lens
									// 5, and the end marker.
									lens = jsonArray.length();
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonArrays.put(jsonArray.get(i));
									}
									// Leaves the new empty list in place when page 1 has no
									// records.
									if(jsonArrays.length()>0){
										PocketDetailsActivity.this.list = JSON.parseArray(jsonArrays.toString(), PocketDetails.class);
									}

									//当前页条目数少于pageSize，不再加载
									if(lens < pageSize){
										// Short page: hide the load-more footer and show the end
										// marker. A full page keeps load-more available.
										refresh_view.loadmoreView.setVisibility(View.GONE);
										tv_over.setVisibility(View.VISIBLE);
									}else{
										refresh_view.loadmoreView.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}
									pocketDetailsAdapter.setData(PocketDetailsActivity.this.list);
									listView.setAdapter(pocketDetailsAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listView);
									pocketDetailsAdapter.notifyDataSetChanged();
								} else if (code == 501) {
									// Code 501 clears everything and shows an empty list with the
									// end marker.
									PocketDetailsActivity.this.list = new ArrayList<PocketDetails>();
									jsonArrays = new JSONArray();
									refresh_view.loadmoreView.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);
									if(jsonArrays.length()>0){
										PocketDetailsActivity.this.list = JSON.parseArray(jsonArrays.toString(), PocketDetails.class);
									}
									pocketDetailsAdapter.setData(PocketDetailsActivity.this.list);
									listView.setAdapter(pocketDetailsAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listView);
									pocketDetailsAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reverts onLoadMore's increment so the same page is requested next time.
						// Page 1 stays as it is.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						// Closes the dialog after every reply, loaded or not.
						dialog.dismiss();
					}
				});
	}

	private void bindClick() {

	}

	/**
	 * The header shows the previously saved time. The new time is stored right away, while the
	 * reload waits 2000 ms, and refreshFinish runs once loadData returns.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作

		// 记录刷新时间
		time_content = getResources().getString(
				R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		// 设置上次刷新时间
		pullToRefreshLayout.setRefreshTime(time_content);

		// Skips the reload if the activity began finishing during the delay.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!context.isFinishing()) {
					currentPage = 1;
					loadData();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}

		}.sendEmptyMessageDelayed(0, 2000);

		// 保存刷新时间
		String lastTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("lastTime", lastTime);
		// commit saves synchronously, before the delayed reload.
		edit.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		// 公共条目大于page_size，正常加载页面
		if(lens < pageSize){
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		}else {
			// After one second, raises currentPage and loads that page, then marks load-more
			// finished without waiting for the reply.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!context.isFinishing()) {
						currentPage+=1;
						loadData();
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}
}
