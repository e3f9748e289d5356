/*
 * Shows a paged list of bargain orders fetched with request type 2 inside a pull-to-refresh
 * layout. Three things load page 1: creating the view, pulling down, and a matching broadcast.
 * Pulling up asks for the next page. Each successful response is appended to one accumulated JSON
 * array, which is re-parsed in full and given to the adapter. The page counter, the accumulated
 * array and the size of the last page are shared by the response callback and the pull handlers,
 * and they decide whether the load-more footer or the end marker is shown.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryMyBargainProcessingAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryMyBargainBean;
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

public class FactoryMyBargainUntreatedFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Beans for every item loaded so far, rebuilt from jsonArrays after each successful page.
	 */
	private List<FactoryMyBargainBean> orderData;
	private LinearLayout frag_pro;

	private Activity context;
	private View view;
	private SharedPreferences sp;

	/** 刷新时间显示 */
	private String time_content = "";
	/**
	 * A page with fewer items than this is taken as the last one; compared against lens.
	 */
	private int pageSize = 20; // 每页条数
	private int currentPage = 1;// 当前页码
	/**
	 * Raw items of all pages since the last page-1 load: page 1 replaces it and later pages append
	 * to it.
	 */
	private JSONArray jsonArrays = new JSONArray();// 所有数据
	/**
	 * Item count of the latest successful page; it starts at 0, so pull-up reports no more until a
	 * full page has arrived.
	 */
	private int lens;
	// 刷新加载
	private PullToRefreshLayout refresh_view;
	private ListView listview;
	private Handler mHandler;
	private BaseApplication application;
	private TextView tv_over;
	private FactoryMyBargainProcessingAdapter factoryMyBargainProcessingAdapter;
	private MyProcessDialog dialog;
	private MyBoradCaseReceiver myBoradCaseReceiver;
	private IntentFilter intentFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载主Fragment布局
		view = inflater.inflate(R.layout.fragment_mybargain_untreated, container, false);
		// 初始化布局
		initView();
		// loadData relies on initView having created the adapter, the views and the application
		// reference first.
		loadData();
		// 绑定点击事件
		bindClick();
		return view;
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClick() {
	}
	/**
	 * Reloads the list from page 1 when a broadcast with action FactoryBargainingPopwindow carries
	 * the extra name set to updata; any other value is ignored.
	 */
	public class MyBoradCaseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String string = intent.getStringExtra("name");
			if (string.equals("updata")) {
				currentPage = 1;
				loadData();
			}
		}
		 
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept here because initView, run later from onCreateView, registers the receiver and
		// reads preferences through this activity.
		this.context = activity;
	}

	// 初始化
	private void initView() {
		// The null check keeps the receiver registered once even if the view is recreated;
		// onDestroy unregisters it.
		if (myBoradCaseReceiver == null) {
			myBoradCaseReceiver = new MyBoradCaseReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction("FactoryBargainingPopwindow");
			// Only senders holding BaseApplication.BROADCAST_PERMISSION can reach this receiver.
			context.registerReceiver(myBoradCaseReceiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
		}
		
		dialog = new MyProcessDialog(context);
		frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);

		listview = (ListView) view.findViewById(R.id.listview);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
        // Assigned so that the response callback can show or hide the load-more footer.
        refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		factoryMyBargainProcessingAdapter = new FactoryMyBargainProcessingAdapter(context, frag_pro
				);
	}

	

	private void loadData() {

		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("token", application.getToken()));
		parameters.add(new Parameter("page", currentPage));
		parameters.add(new Parameter("type", "2"));
		
		// The request carries the session token, the current page and type 2; the callback below
		// updates the list.
		HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/order_bargain_list", 0,new OnHttpResponseListener() {
					
					@Override
					public void onHttpResponse(int what, String response,
							Exception exception) {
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
									// Page 1 starts fresh; for later pages jsonArrays keeps the
									// earlier items and the bean list is rebuilt from all of them.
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
									// Example: page 1 returns 20 items and page 2 returns 7, so
									// jsonArrays holds 27 and all 27 beans go to the adapter; 7 is
									// below pageSize, so the footer hides and the end marker
									// shows.
									if (jsonArrays.length() > 0)
										orderData = JSON.parseArray(
												jsonArrays + "",
												FactoryMyBargainBean.class);
									// 是否有更多
									if (lens < pageSize) {
										refresh_view.loadmoreView
												.setVisibility(View.GONE);
										tv_over.setVisibility(View.VISIBLE);
									} else {
										refresh_view.loadmoreView
												.setVisibility(View.VISIBLE);
										tv_over.setVisibility(View.GONE);
									}
									factoryMyBargainProcessingAdapter.setData(orderData);
									listview.setAdapter(factoryMyBargainProcessingAdapter);
									// Measures the rows of the adapter just set, so it must run
									// after setAdapter.
									ListViewUtils.setListViewHeightBasedOnChildren(listview);
									factoryMyBargainProcessingAdapter.notifyDataSetChanged();
								} else if (code == 501) {
									orderData = new ArrayList<>();
									jsonArrays = new JSONArray();
									refresh_view.loadmoreView.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);
									// 无数据
									if (jsonArrays.length() > 0) {
										orderData = JSON.parseArray(jsonArrays+ "", FactoryMyBargainBean.class);
									}
									factoryMyBargainProcessingAdapter.setData(orderData);
									listview.setAdapter(factoryMyBargainProcessingAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listview);
									factoryMyBargainProcessingAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// A failed page beyond the first undoes the increment from onLoadMore,
						// e.g. page 3 failing sets currentPage back to 2, so the next pull-up
						// requests page 3 again.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		// The label shows the time saved by the previous refresh, because the new time is stored
		// only after this.
		pullToRefreshLayout.setRefreshTime(time_content);
		// After 2 seconds, unless the activity is finishing, reloads from page 1 and marks the
		// refresh as finished.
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
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			// After 1 second, advances the page and loads it; the failure path in loadData moves
			// the page back.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(myBoradCaseReceiver);
	}
}
