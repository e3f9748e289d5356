/*
 * Shows upcoming flash-sale items and counts down to their common start time. loadData GETs the
 * list with time=future and builds Drug objects by hand from every item accumulated in jsonArrays.
 * The response's stime, in epoch seconds, sets every item's begin time and the "HH:mm" start
 * label. On the first successful load only, it also starts the countdown. The countdown is a
 * runnable that reposts itself on handler every second, decrementing timeRemaining and splitting a
 * formatted "h:m:s" string into the three time fields. It stops at zero or when onDestroy removes
 * it. Refresh and load-more share the same paging scheme as the page-size check on lens, but
 * currentPage is not sent with the request; it only decides whether a response replaces or extends
 * the accumulated items.
 */
package com.dratelio.caiyaowang.fragment.homepage;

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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.PurAtOnceAdapter;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Drug;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAtOnceFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	private Activity context;
	/**
	 * Seconds left until stime, set once by countDown and lowered by one on each tick.
	 */
	private long timeRemaining;
	private TextView tv_begin_time, tv_hour, tv_minute, tv_second, tv_over;
	private LinearLayout ll_top;
	/**
	 * Never changed in this class, so disableScroll always moves focus to the top layout.
	 */
	private boolean isFirst = true;
	private ListView listview;
	private PullToRefreshLayout refresh_view;
	private SharedPreferences sp;
	private Handler mHandler;
	private int pageSize = 20;
	private int currentPage = 1;
	private String time_content = "";
	private int lens;
	private JSONArray jsonArrays = new JSONArray();
	private PurAtOnceAdapter purAtOnceAdapter;
	private List<Drug> drugData;
	/**
	 * Cleared after the first successful load so that later loads do not start another countdown
	 * chain on the same handler.
	 */
	private boolean isFirstLoadData = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_purchase_at_once, container, false);
		initView();
		disableScroll();
		bindClick();
		// Unlike a reload on resume, the list is fetched once per view creation; refresh and
		// load-more fetch again later.
		loadData();
		return view;
	}

	/**
	 * Makes the top layout focusable in touch mode and requests focus for it, so focus starts on
	 * the header rather than the list.
	 */
	private void disableScroll() {
		if (isFirst) {
			ll_top.setFocusable(true);
			ll_top.setFocusableInTouchMode(true);
			ll_top.requestFocus();
		}
	}

	private void initView() {
		tv_begin_time = (TextView) view.findViewById(R.id.tv_begin_time);
		tv_hour = (TextView) view.findViewById(R.id.tv_hour);
		tv_minute = (TextView) view.findViewById(R.id.tv_minute);
		tv_second = (TextView) view.findViewById(R.id.tv_second);
		listview = (ListView) view.findViewById(R.id.listview);
		ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
		purAtOnceAdapter = new PurAtOnceAdapter(context);
	}

	private void bindClick() {

	}

	private void loadData() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("time", "future"));
		HttpManager.getInstance().get(list, "http://api.shop.example:81/api/kill", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int statusCode, String response, Exception e) {
				boolean loaded = false;
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						int code = json.getInt("code");
						String msg = json.getString("msg");
						// loaded is set before any parsing, so a JSONException thrown further down
						// still counts as loaded and does not roll back currentPage.
						if (code == 200) {
loaded = true;

							JSONObject data = json.getJSONObject("data");
							JSONArray jsonArray = data.getJSONArray("list");

							// Page 1 restarts the accumulated array; later pages keep it and only
							// clear the list, which the loop below refills from every accumulated
							// item.
							if (currentPage <= 1) {
								jsonArrays = new JSONArray();
								drugData = new ArrayList<Drug>();
							} else {
								drugData.clear();
							}

							lens = jsonArray.length();
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonArrays.put(jsonArray.get(i));
							}

							// Each field read with getInt, getString, getDouble or getLong throws
							// JSONException if missing or mistyped, which abandons the rest of
							// this update through the catch below.
							for (int i = 0; i < jsonArrays.length(); i++) {
								Drug drug = new Drug();
								drug.setId(jsonArrays.getJSONObject(i).getInt("id"));
								drug.setName(jsonArrays.getJSONObject(i).getString("name"));
								drug.setDesc(jsonArrays.getJSONObject(i).getString("desc"));
								drug.setThumb(jsonArrays.getJSONObject(i).getString("thumb"));
								drug.setDiscount(jsonArrays.getJSONObject(i).getDouble("discount"));
								drug.setTeam_num(jsonArrays.getJSONObject(i).getInt("team_num"));
								drug.setTeam_price(jsonArrays.getJSONObject(i).getString("team_price"));
								drug.setPrice(jsonArrays.getJSONObject(i).getString("price"));
								drug.setSell(jsonArrays.getJSONObject(i).getInt("sell"));
								drug.setStock(jsonArrays.getJSONObject(i).getInt("stock"));
								drug.setScale(jsonArrays.getJSONObject(i).getInt("scale"));
								// Every item gets the same begin time, taken from the response
								// rather than from the item.
								drug.setBegin_time(data.getLong("stime"));
								drugData.add(drug);
							}
							if (lens < pageSize) {
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);
							} else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}

							// stime is in seconds, so it is multiplied by 1000 for Date; the
							// pattern formats it in the device's default time zone.
							long timestamp = data.getLong("stime") * 1000;
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							String time = sdf.format(new Date(timestamp));
							tv_begin_time.setText(time + "即将开抢");
							// Each countDown call posts the runnable again, so a second call would
							// run two chains and decrement twice per second.
							if (isFirstLoadData) {
								long stime = data.getLong("stime");
								countDown(stime);
							}
							isFirstLoadData = false;
							purAtOnceAdapter.setData(drugData);
							listview.setAdapter(purAtOnceAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							purAtOnceAdapter.notifyDataSetChanged();

						} else if (code == 501) {
							drugData = new ArrayList<Drug>();
							jsonArrays = new JSONArray();
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							// Both stores were just reset, so this check is false and the adapter
							// receives the empty list.
							if (jsonArrays.length() > 0) {
								drugData = JSON.parseArray(jsonArrays.toString(), Drug.class);
							}
							purAtOnceAdapter.setData(drugData);
							listview.setAdapter(purAtOnceAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							purAtOnceAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// A failed response undoes the page step made by onLoadMore, so the next attempt
				// uses the same number.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
			}
		});
	}

	/**
	 * Example: with stime 3725 seconds in the future, timeRemaining becomes 3725 and the first
	 * tick, one second later, shows the value for 3724. If stime has already passed, the first
	 * tick finds timeRemaining at or below zero and stops without updating the fields.
	 */
	private void countDown(long stime) {
		timeRemaining = stime - System.currentTimeMillis() / 1000;
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Created during field initialisation, so it posts to the looper of the thread that constructs
	 * the fragment.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (timeRemaining <= 0) {
				return;
			}
			timeRemaining--;

			String format = DateFormatUtils.change(timeRemaining);
			// Assumes change returns at least three colon-separated parts; fewer would make the
			// index reads below throw.
			String[] timeUnits = format.split(":");

			String hours = timeUnits[0];
			String minutes = timeUnits[1];
			String seconds = timeUnits[2];

			tv_hour.setText("" + hours);
			tv_minute.setText("" + minutes);
			tv_second.setText("" + seconds);

			// Reposting this same runnable keeps one chain alive, which removeCallbacks in
			// onDestroy can cancel.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止倒计时任务
		handler.removeCallbacks(runnable);

		handler.removeCallbacksAndMessages(handler);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Shows the time saved by the previous refresh; the current time is stored only at the end
		// of this method.
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// After 2 seconds, reloads page 1 and reports success right after loadData returns, not
		// when its response arrives.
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

		// 获取时间
		String t = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", t);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// lens is the size of the last page received; a page shorter than pageSize means nothing
		// more is requested.
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!context.isFinishing()) {
						currentPage = currentPage + 1;
						loadData();
						// Runs right after loadData returns, which may be before the response
						// callback has replaced the adapter data.
						if (purAtOnceAdapter != null) {
							purAtOnceAdapter.notifyDataSetChanged();
						}
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}
}
