/*
 * Shows a paged list of all orders in a pull-to-refresh ListView, posting an empty type to the
 * order list endpoint. onCreateView sets up the views, goes back to page 1 and requests it.
 * onRefresh and onLoadMore change currentPage and call loadData after a delay. The response
 * handler adds each page to a raw JSON array, re-parses everything into the bean list the adapter
 * shows, and uses the size of the newest page to show either the load-more footer or the
 * all-loaded text. The progress dialog is shown only the first time this fragment instance builds
 * its view.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.adapter.PCOrderAllAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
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

public class PCOrderAllFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Assigned in onAttach, before onCreateView runs.
	 */
	private Activity context;

	private BaseApplication application;
	private ListView listview1;
	private PullToRefreshLayout refresh_view1;//刷新布局
	private TextView tv_over1;//已加载完全部
	private PCOrderAllAdapter orderAllAdapter;
	private View view;
	private SharedPreferences sp;
	private String time_content = "";
	private Handler mHandler;
	private MyProcessDialog dialog;
	private int pageSize = 20;
	private int currentPage=1;
	/**
	 * Item count of the most recent successful page; it drives the load-more decision in
	 * onLoadMore.
	 */
	private int lens;
	/**
	 * Accumulates the raw items of each page since page 1 was last loaded.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private List<PCOrderBean> orderData;
	/**
	 * Fragment instance state that outlives the view: it is 0 only before the first initView, so
	 * later view rebuilds load without showing the dialog.
	 */
	private int FLG = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pcorder_all, container, false);
		initView();
		currentPage = 1;// 视图重建时从第一页读起
		loadData();
		bindClick();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private void initView() {
		dialog = new MyProcessDialog(context);
		if (FLG ==0){
			// Closed by loadData's response handler when the first page answers.
			dialog.show();
			FLG = 1;
		}

		listview1 = (ListView) view.findViewById(R.id.listview1);
		refresh_view1 = (PullToRefreshLayout) view.findViewById(R.id.refresh_view1);
		refresh_view1.setOnRefreshListener(this);
		refresh_view1.loadmoreView = refresh_view1
				.findViewById(R.id.loadmore_view);
		tv_over1 = (TextView) view.findViewById(R.id.tv_over1);
		tv_over1.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		// Shares its preference file and "lastTime" key with PCOrderAfterSaleFragment.
		sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		orderAllAdapter = new PCOrderAllAdapter(context);
	}
	
	private void bindClick() {
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					Intent intent = new Intent(context, OrdinaryDetailActivity.class);
					// The click position maps straight into orderData, the same list the adapter
					// was given.
					intent.putExtra("id", orderData.get(position).getId());
					startActivity(intent);
			}
		});
	}
	
	//获取数据
	private void loadData() {
		List<Parameter>  params = new ArrayList<>();
		params.add(new Parameter("token",application.getToken()));
		params.add(new Parameter("page",currentPage));
		// Empty type here, where the after-sale list sends "2".
		params.add(new Parameter("type",""));
		HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order/commonlist",0,
				new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String response, Exception e) {
						boolean loaded = false;
						if (!StringUtil.isEmpty(response)){
							try {
								JSONObject json1 = new JSONObject(response);
								int code = json1.getInt("code");
								String message = json1.getString("msg");
								if (code==200){
									loaded = true;
									JSONObject jObject = json1.getJSONObject("data");
									JSONArray array = jObject.getJSONArray("data");
									// A page-1 response replaces everything, while later pages
									// append to the raw array.
									if (currentPage <= 1) {
										jsonArrays = new JSONArray();
										orderData = new ArrayList<>();
									}else{
										orderData.clear();
									}
									lens = array.length();
									for (int i = 0; i < array.length(); i++) {
										jsonArrays.put(array.get(i));
									}
									// Rebuilds the beans from every accumulated item. For example,
									// pages of 20 and 20 give 40 beans with lens = 20, so the
									// load-more footer stays visible.
									if (jsonArrays.length()>0){
										orderData = JSON.parseArray(jsonArrays.toString(),PCOrderBean.class);
									}
									if (lens < pageSize){
										refresh_view1.loadmoreView.setVisibility(View.GONE);
										tv_over1.setVisibility(View.VISIBLE);
									}else {
										refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
										tv_over1.setVisibility(View.GONE);
									}

									orderAllAdapter.setData(orderData);
									listview1.setAdapter(orderAllAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listview1);
									orderAllAdapter.notifyDataSetChanged();
								}	else if (code == 501) {
									orderData = new ArrayList<>();
									jsonArrays = new JSONArray();
									refresh_view1.loadmoreView.setVisibility(View.GONE);
									tv_over1.setVisibility(View.VISIBLE);

									if (jsonArrays.length() > 0) {
										orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
									}

									orderAllAdapter.setData(orderData);
									listview1.setAdapter(orderAllAdapter);
									ListViewUtils.setListViewHeightBasedOnChildren(listview1);
									orderAllAdapter.notifyDataSetChanged();

								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						// Rolls back a page step when the response is missing, cannot be parsed or
						// has a code other than 200, so the same page is requested again next
						// time.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		time_content = getResources().getString(
				R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// Waits 2 seconds, then reloads page 1 unless the activity is finishing. The refresh is
		// marked finished right after the request is sent.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				if (!context.isFinishing()) {
					currentPage = 1;
					loadData();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 2000);

		// Saved after the label was read, so each refresh shows the time of the one before it.
		String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();

		SharedPreferences.Editor editor2 = sp.edit();
		editor2.putString("lastTime", currentTimeTwo);
		editor2.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		if (lens < pageSize) {
			// A short newest page means paging has reached the end.
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			// Loads the next page after one second; a failed load decrements currentPage again in
			// the response handler.
			mHandler.postDelayed(new Runnable() {
				@Override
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
