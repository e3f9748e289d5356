/*
 * Shows a paged list of footprint records, fetched with the user's token and type 1, inside a
 * pull-to-refresh layout. loadData requests the page held in currentPage. Its callback appends
 * that page's raw JSON items to jsonArrays, re-parses the whole accumulation into orderData and
 * hands it to the adapter, so after each successful response the list shows every page loaded so
 * far. Pull-down resets currentPage to 1 before loading, pull-up increments it, and lens (the size
 * of the last page) decides whether more pages exist. Tapping a row opens the drug details screen
 * for that record.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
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
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.adapter.OrderFootprintAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FootPrint;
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
 *  我的足迹
 *
 */
public class OrderFootprintFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	private Activity context;
	private ListView listview;
	private PullToRefreshLayout refresh_view;
	private String time_content = "";
	private SharedPreferences sp;
	private BaseApplication application;
	private MyProcessDialog dialog;
	// 分页变量
	private int pageSize = 8;// 每页多少条
	/**
	 * Item count of the last successful page, compared with pageSize to decide whether another
	 * page may exist; it is 0 until the first response, so a pull-up before then reports no more
	 * data.
	 */
	private int lens;
	private int currentPage = 1;// 当前页
	/**
	 * Raw items of every page since the last page-1 load; for example, page 1 with 8 items plus
	 * page 2 with 8 items gives 16 entries, all re-parsed on each response.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private List<FootPrint> orderData;
	private OrderFootprintAdapter orderFootprintAdapter;
	private TextView tv_over;// 已全部加载
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_footprint, container, false);
		// initView must run first, because loadData and bindClick use the views, adapter, dialog
		// and application it sets up.
		initView();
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

	@Override
	public void onDestroyView() {
		// Drops pending delayed refresh and load runnables so none of them calls loadData after
		// the view is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	private void initView() {
		dialog=new MyProcessDialog(context);
		listview = (ListView) view.findViewById(R.id.listview);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		// The footer view is stored on the refresh layout so loadData can show or hide it
		// according to the size of the page.
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		// Preferences file holding the "lastTime" string that the pull-down header displays.
		sp = context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);
		application=(BaseApplication) BaseApplication.getInstance();
		orderFootprintAdapter = new OrderFootprintAdapter(context);
	}

	private void bindClick() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, DrugDetailsActivity.class);
				// position indexes orderData, the same list last passed to the adapter, so the
				// tapped row and the extras match.
				intent.putExtra("id",orderData.get(position).getId());
				intent.putExtra("buyType",orderData.get(position).getType());
				startActivity(intent);
			}
		});
	}

	private void loadData() {

		List<Parameter> params = new ArrayList<>();
		params.add(new Parameter("token", application.getToken()));
		params.add(new Parameter("type", "1"));
		params.add(new Parameter("page", currentPage));

		HttpManager.getInstance().get(params, "http://api.shop.example:81/api/scan", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestType, String response, Exception e) {
				// Stays false on an empty response, on unparsable JSON or on any code other than
				// 200, which triggers the page rollback below.
				boolean loaded = false;
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						jsonObject.getString("msg");
						if (code == 200) {
							loaded = true;
							JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
							// Page 1 (a refresh) starts a fresh accumulation; later pages keep
							// jsonArrays and add to it.
							if (currentPage <=1) {
								jsonArrays = new JSONArray();
								orderData = new ArrayList<>();
							}else {
								orderData.clear();
							}
							lens = jsonArray.length();

							for (int i = 0; i < jsonArray.length(); i++) {
								jsonArrays.put(jsonArray.get(i));
							}

							if (jsonArrays.length() > 0) {
								// The whole accumulation is re-parsed, so orderData holds all
								// loaded pages, not just this one.
								orderData = JSON.parseArray(jsonArrays.toString(),FootPrint.class);
							}

							// With pageSize 8, a page of 8 items keeps the load-more footer, while
							// a page of 3 hides it and shows the all-loaded text, after which
							// onLoadMore reports NO_MORE.
							if (lens < pageSize) {// 如果返回数据小于每页数据，则已全部加载
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);

							} else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}

							orderFootprintAdapter.setData(orderData);
							listview.setAdapter(orderFootprintAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderFootprintAdapter.notifyDataSetChanged();
						} else if (code == 501) {
							// Code 501 is treated as no data: the accumulation and the list are
							// emptied, and the all-loaded text is shown.
							orderData = new ArrayList<>();
							jsonArrays = new JSONArray();
							// 没有数据
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(),FootPrint.class);
							}

							orderFootprintAdapter.setData(orderData);
							listview.setAdapter(orderFootprintAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderFootprintAdapter.notifyDataSetChanged();
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
				// A failed page after the first rolls currentPage back so the next pull-up asks
				// for it again; for example, if page 3 fails, currentPage returns to 2 and the
				// next pull-up requests 3.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				// Runs after every response, whether it succeeded or not.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The header shows the time saved by the previous refresh, because the current time is
		// stored only at the end of this method.
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);

		// 下拉刷新操作
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main handler 2000 ms after the pull and is skipped if the activity
				// is finishing; refreshFinish is called as soon as loadData returns, not from the
				// response callback.
				if (!context.isFinishing()){
					// 千万别忘了告诉控件刷新完毕了哦！
					currentPage = 1;
					loadData();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}, 2000);

		// 刷新时间
		String _nowTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor _editor = sp.edit();
		_editor.putString("lastTime", _nowTime);
		_editor.commit();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// lens below pageSize means the last page came back short, so there is nothing further to
		// request.
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 加载操作
					if (!context.isFinishing()) {
						// Incremented before loadData so the request asks for the next page;
						// loadData rolls it back if that page fails.
						currentPage++;
						loadData();
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}
}
