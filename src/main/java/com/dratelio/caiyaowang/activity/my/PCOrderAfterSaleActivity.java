/*
 * Shows the general-purchase return and after-sale orders as a paged, pull-to-refresh list. After
 * initView wires the views, loadData posts the token, the page number and type "2". On a code-200
 * reply it appends that page's raw items to jsonArrays and re-parses the whole accumulated array
 * into orderData, which feeds the adapter. onRefresh reloads page 1 after 2 s, while onLoadMore
 * asks for the next page after 1 s, but only when the last page (lens) was full. A reply that does
 * not load steps a later page number back, so the next load-more repeats that page.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.adapter.PCOrderAfterSaleAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.PCOrderBean;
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
 * 普采退换货信息
 */
public class PCOrderAfterSaleActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private TextView aci_title_tv; // 顶部条名称
	private RelativeLayout rlBack; //返回按钮
	private ListView listview; //展示信息
	private MyProcessDialog dialog;//加载状态
	private View view;//布局
	private PullToRefreshLayout refresh_view;// 刷新
	private TextView tv_over; // 显示数据完毕
	/**
	 * Parsed form of jsonArrays. Its indexes match list positions, because the adapter is given
	 * this same list.
	 */
	private List<PCOrderBean> orderData;//数据源
	private Handler mHandler;//延迟管理
	private SharedPreferences sp;//存在本地的上次刷新时间
	private String time_content = "";// 上次刷新时间
	/**
	 * Used only as a threshold and never sent with the request: a page shorter than this is taken
	 * as the last one.
	 */
	private int pageSize = 20;
	/**
	 * 1-based page number sent as "page". onLoadMore raises it, onRefresh resets it, and a failed
	 * later page lowers it again.
	 */
	private int currentPage = 1;
	private Activity context;
	private BaseApplication application;
	private RelativeLayout btn_switch; //切换到 网采退换货/售后
	private PCOrderAfterSaleAdapter orderAfterSaleAdapter; //适配器
	/**
	 * Raw items of every page loaded since the last reload of page 1. loadData re-parses all of it
	 * on each reply.
	 */
	private JSONArray jsonArrays = new JSONArray();
	/**
	 * Item count of the latest code-200 page, read by onLoadMore. It starts at 0, so load-more
	 * reports no more until a full page has arrived.
	 */
	private int lens; //当前页数据条数
	/**
	 * Shown only in initView and dismissed at the end of every loadData reply, so later refreshes
	 * and page loads run without it.
	 */
	private MyProcessDialog myProcessDialog; //加载状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pcorder_after_sale);
		this.context = this;
		initView();
		// Must follow initView, because loadData uses application, refresh_view, the adapter and
		// myProcessDialog, which are all set there.
		loadData();
		bindClick();
	}

	private void bindClick() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(context,
						OrdinaryDetailActivity.class);
				// position indexes orderData directly, since the adapter was handed that list.
				mIntent.putExtra("id", orderData.get(position).getId());
				startActivity(mIntent);
			}
		});
		btn_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(PCOrderAfterSaleActivity.this,OrderAfterSaleActivity.class);
				startActivity(mIntent);
			}
		});
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		aci_title_tv = (TextView) findViewById(R.id.aci_title_tv);
		aci_title_tv.setText("普采退换/售后");
		List<Parameter> list = new ArrayList<>();
		list.add(new Parameter("token", application.getToken()));
		list.add(new Parameter("page", currentPage));
		list.add(new Parameter("type", "2"));
		HttpManager.getInstance().post(list,
				"http://api.shop.example:81/api/order/commonlist", 0,
				new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestId, String result,
							Exception error) {
						// Set only for a code-200 reply. It decides whether the page number is
						// rolled back below.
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
									// Page 1 (first load or pull-to-refresh) drops earlier pages.
									// Later pages keep jsonArrays and only clear the parsed list,
									// which is rebuilt from the full array below.
									if(currentPage<=1){
										jsonArrays = new JSONArray();
										orderData = new ArrayList<PCOrderBean>();
									}else {
										orderData.clear();
									}
									// Example: pages of 20 and then 7 items leave jsonArrays at 27
									// entries and lens at 7, so all 27 rows show and load-more
									// stops.
									lens = jsonArray.length();
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonArrays.put(jsonArray.get(i));
									}
									// When page 1 comes back empty, this keeps the fresh empty
									// list rather than parsing.
									if(jsonArrays.length()>0){
										orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
									}

									//当前页条目数少于pageSize，不再加载
									if(lens < pageSize){
										// A short page hides the load-more footer and shows the
										// end marker. A full page does the reverse.
										refresh_view.loadmoreView.setVisibility(View.GONE);
										tv_over.setVisibility(View.VISIBLE);
									}else{
										refresh_view.loadmoreView.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}
									orderAfterSaleAdapter.setData(orderData);
									// The adapter is set again on every reply, then the list
									// height is recomputed from its children before the refresh
									// notice.
									listview.setAdapter(orderAfterSaleAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listview);
									orderAfterSaleAdapter.notifyDataSetChanged();
								} else if (code == 501) {
									// Code 501 empties both the raw and the parsed data and shows
									// the end marker with an empty list, whatever page was asked
									// for.
									orderData = new ArrayList<PCOrderBean>();
									jsonArrays = new JSONArray();
									refresh_view.loadmoreView.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);
									if(jsonArrays.length()>0){
										orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
									}
									orderAfterSaleAdapter.setData(orderData);
									listview.setAdapter(orderAfterSaleAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listview);
									orderAfterSaleAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Undoes onLoadMore's increment when the page did not load, so the next
						// load-more requests the same page. Page 1 is never lowered.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						// Reached after every reply, including empty or unparsable ones.
						myProcessDialog.dismiss();
					}
				});
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		btn_switch = (RelativeLayout) findViewById(R.id.btn_switch);
		dialog = new MyProcessDialog(this);
		listview = (ListView) findViewById(R.id.listview2);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view2);
		refresh_view.setOnRefreshListener(this);
		// Stored on the layout so loadData can switch the footer's visibility.
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) findViewById(R.id.tv_over2);
		// The end marker is visible until the first full page arrives.
		tv_over.setVisibility(View.VISIBLE);

		mHandler = new Handler();
		// PocketDetailsActivity uses the same preferences file and "lastTime" key, so the time
		// shown is that of the last pull on either screen.
		sp = getSharedPreferences("lastRefreshTime", MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		orderAfterSaleAdapter = new PCOrderAfterSaleAdapter(context);
		myProcessDialog = new MyProcessDialog(context);
		myProcessDialog.show();
	}

	/**
	 * The header shows the stored time before the new one is saved, so it reflects the previous
	 * pull. refreshFinish runs as soon as loadData returns, not when its reply arrives.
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

		// The reload waits 2000 ms and is skipped if the screen began finishing during the wait.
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
		// commit writes at once, before the delayed reload runs.
		edit.commit();
	}

	/**
	 * lens below pageSize means the last page was short or nothing has loaded yet, so the footer
	 * reports no more without sending a request.
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		// 公共条目大于page_size，正常加载页面
		if(lens < pageSize){
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		}else {
			// Example: after a full page 1 (lens 20), this run raises currentPage to 2 one second
			// later and loads it. loadmoreFinish is called right after loadData returns.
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
