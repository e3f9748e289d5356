/*
 * Shows a paged after-sale refund list fetched with type 3 and shift 2 inside a pull-to-refresh
 * layout. Creating the view and pulling down both load page 1, and pulling up asks for the next
 * page when the last page was full. Each successful response appends its items to one accumulated
 * JSON array, which is re-parsed in full and given to the adapter. The size of the latest page
 * decides between the load-more footer and the end marker. The page counter, the accumulated array
 * and the last page size are shared by the response callback and both pull handlers.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryAfterSaleListAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryAftersaleBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//售后
public class FactoryOrderComFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
	private Activity context;
	private View view;
	private LinearLayout frag_pro;
	private NoScrollListView listview1;
	private BaseApplication application;
	private List<FactoryAftersaleBean> orderData;// 用于接收订单

	private SharedPreferences sp;
	/** 刷新时间显示 */
	private String time_content = "";
	/**
	 * A page with fewer items than this is taken as the last one.
	 */
	private int pageSize = 20; // 每页条数
	private int currentPage = 1;// 当前页码
	/**
	 * Raw items of every page since the last page-1 load.
	 */
	private JSONArray jsonArrays = new JSONArray();// 所有数据
	/**
	 * Item count of the latest successful page; it is 0 before any load, so pull-up reports no
	 * more until a full page arrives.
	 */
	private int lens;
	// 刷新加载
	private PullToRefreshLayout refresh_view;
	private BaseApplication baseApplication;
	private Handler mHandler;
	private TextView tv_over;
	private FactoryAfterSaleListAdapter factoryAfterSaleListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getContext(), R.layout.factoryunchuliorder_fragment, null);
		initView();
		currentPage = 1;// 视图重建时从第一页读起
		loadData();
		return view;
	}

	/**
	 * 工厂售后数据
	 */
	private void loadData() {
		List<Parameter> parameters2 = new ArrayList<>();
		parameters2.add(new Parameter("token", baseApplication.getToken()));
		parameters2.add(new Parameter("type", "3"));
		parameters2.add(new Parameter("shift", "2"));
		parameters2.add(new Parameter("page", currentPage));
		// Sends the token, type 3, shift 2 and the page number; the callback below updates the
		// list.
		HttpManager.getInstance().post(parameters2, "http://api.shop.example:81/api/business_refund_list",
				0, new OnHttpResponseListener() {

					@Override
					public void onHttpResponse(int what, String response, Exception exception) {
						boolean loaded = false;
						if (!StringUtil.isEmpty(response)) {
							try {
								JSONObject jsonobj = new JSONObject(response);
								int code = jsonobj.getInt("code");
								jsonobj.getString("msg");
								if (code == 200) {
									loaded = true;
									JSONObject jsonObject = jsonobj.getJSONObject("data");
									JSONArray jsondata = jsonObject.getJSONArray("data");
									// Page 1 discards earlier items; later pages keep them and the
									// whole array is parsed again.
									if (currentPage <= 1) {
										jsonArrays = new JSONArray();
										orderData = new ArrayList<>();
									} else {
										orderData.clear();
									}
									lens = jsondata.length();
									for (int i = 0; i < jsondata.length(); i++) {
										jsonArrays.put(jsondata.get(i));
									}
									// Example: two full pages of 20 give 40 beans and keep the
									// footer visible; a third page of 5 gives 45 beans and shows
									// the end marker instead.
									if (jsonArrays.length() > 0)
										orderData = JSON.parseArray(jsonArrays + "", FactoryAftersaleBean.class);
									// 是否有更多
									if (lens < pageSize) {
										refresh_view.loadmoreView.setVisibility(View.GONE);
										tv_over.setVisibility(View.VISIBLE);
									} else {
										refresh_view.loadmoreView.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}
									factoryAfterSaleListAdapter.setdata(orderData);
									listview1.setAdapter(factoryAfterSaleListAdapter);
									factoryAfterSaleListAdapter.notifyDataSetChanged();
								} else if (code == 501) {
									orderData = new ArrayList<>();
									jsonArrays = new JSONArray();
									refresh_view.loadmoreView.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);
									// 无数据
									if (jsonArrays.length() > 0) {
										orderData = JSON.parseArray(jsonArrays + "", FactoryAftersaleBean.class);
									}
									factoryAfterSaleListAdapter.setdata(orderData);
									listview1.setAdapter(factoryAfterSaleListAdapter);
									factoryAfterSaleListAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// A failed page beyond the first undoes the increment from onLoadMore,
						// e.g. page 2 failing sets currentPage back to 1.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
					}
				});
	}

	private void initView() {
		// The context is taken here, so initView must run before anything else uses it.
		context = getActivity();

		baseApplication = (BaseApplication) BaseApplication.getInstance();

		frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
		listview1 = (NoScrollListView) view.findViewById(R.id.listView1);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		// Assigned so that the response callback can show or hide the load-more footer.
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		factoryAfterSaleListAdapter = new FactoryAfterSaleListAdapter(getActivity());

	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// After 2 seconds, unless the activity is finishing, reloads from page 1; the stored
		// refresh time is updated at once, so the label shows the previous refresh.
		new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (!context.isFinishing()) {
					currentPage = 1;
					loadData();
					// 千万别忘了告诉控件刷新完毕了哦！
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 2000);
		// 保存刷新时间到sharedPreferences
		String currentTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", currentTime);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		if (lens < pageSize) {
			// Fewer than 20 items on the last page means the end was reached, and no request is
			// made.
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			// Waits 1 second, then advances the page and loads it; a failed load moves the page
			// back.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (!context.isFinishing()) {
						currentPage++;
						loadData();
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}
}
