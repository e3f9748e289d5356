/*
 * Shows a paged list of after-sale orders by POSTing the token, page number and type to an order
 * endpoint, with pull-to-refresh and load-more handled through PullToRefreshLayout callbacks.
 * onCreateView sets up the views, shows the progress dialog and requests page one. Each response's
 * raw items are appended to one accumulated array, which is reparsed as a whole and passed to the
 * adapter. currentPage and lens are shared by loadData, onRefresh and onLoadMore: a refresh resets
 * the page to 1, load-more advances it only after a full page, and a response that is not handled
 * moves it back.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryAfterSaleOtherAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryAfterSaleOtherBean;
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

public class FactoryAfterSaleOtherOrderFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	private PullToRefreshLayout refresh_view;
	private TextView tv_over;
	/**
	 * Set in onAttach, which the framework runs before onCreateView, so initView can build the
	 * dialog and open preferences with it.
	 */
	private Activity context;
	private ListView listview;
	private View view;
	private String time_content = "";// 刷新时间
	private Handler mHandler;
	private SharedPreferences sp;
	private BaseApplication application;
	private FactoryAfterSaleOtherAdapter factoryAfterSaleOtherAdapter;
	private MyProcessDialog dialog;
	private int pageSize = 20;// 每页的数量
	private int currentPage = 1;// 当前页码
	private List<FactoryAfterSaleOtherBean> orderData;
	/**
	 * Raw items of every page fetched since the last page-1 load; orderData is rebuilt from this
	 * whole array, so the adapter gets all pages, not just the newest.
	 */
	private JSONArray jsonArrays = new JSONArray();
	/**
	 * Item count of the latest successful page; it starts at 0, so onLoadMore reports no more
	 * until a full page has arrived.
	 */
	private int lens;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_factory_aftersale_pc, container, false);

		initView();
		dialog.show();
		loadData();
		bindClick();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	private void initView() {
		dialog = new MyProcessDialog(context);
		listview = (ListView) view.findViewById(R.id.listview);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		factoryAfterSaleOtherAdapter = new FactoryAfterSaleOtherAdapter(context);
	}

	private void loadData() {
		List<Parameter> datas = new ArrayList<Parameter>();
		datas.add(new Parameter("token", application.getToken()));
		datas.add(new Parameter("page", currentPage));
		datas.add(new Parameter("type", "2"));
		HttpManager.getInstance().post(datas, "http://api.shop.example:81/api/business_order", 0, new OnHttpResponseListener() {

			@Override
			public void onHttpResponse(int requestCode, String result, Exception e) {
				// Set only on code 200. An empty body, any other code or a JSON error leaves it
				// false, so the page number is moved back below.
				boolean loaded = false;
				if (!StringUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// getString throws JSONException when "msg" is absent, which skips both
						// branches and lands in the catch.
						json.getString("msg");

						if (code == 200) {

							JSONArray array = json.getJSONObject("data").getJSONArray("data");
							if (currentPage <= 1) {
								jsonArrays = new JSONArray();
								orderData = new ArrayList<>();
							} else {
								orderData.clear();
							}
							lens = array.length();
							for (int i = 0; i < array.length(); i++) {
								jsonArrays.put(array.get(i));
							}
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), FactoryAfterSaleOtherBean.class);
							}

							// A short page marks the end. Example: pages of 20 then 7 give 27 rows
							// and lens 7 < 20, so the load-more footer hides and tv_over shows.
							if (lens < pageSize) {
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);
							} else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}
							factoryAfterSaleOtherAdapter.setData(orderData);
							listview.setAdapter(factoryAfterSaleOtherAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							factoryAfterSaleOtherAdapter.notifyDataSetChanged();
							loaded = true;
						} else if (code == 501) {
							// Code 501 is shown as an empty list with the end label; loaded stays
							// false.
							orderData = new ArrayList<>();
							jsonArrays = new JSONArray();
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), FactoryAfterSaleOtherBean.class);
							}
							factoryAfterSaleOtherAdapter.setData(orderData);
							listview.setAdapter(factoryAfterSaleOtherAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							factoryAfterSaleOtherAdapter.notifyDataSetChanged();
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				// Undoes onLoadMore's increment: a failed page 3 drops currentPage to 2, so the
				// next load-more asks for 3 again.
				if (!loaded && currentPage > 1) {
					currentPage = currentPage - 1;
				}
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// Fires 2000 ms later on this thread's looper; the isFinishing check skips the reload once
		// the activity is closing.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// 千万别忘了告诉控件刷新完毕了哦！

				if (!context.isFinishing()) {
					currentPage = 1;
					loadData();

					// Called as soon as loadData returns, not from the response callback.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 2000);
		String time = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", time);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Only a full page of 20 allows another request, sent after 1000 ms.
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// 千万别忘了告诉控件加载完毕了哦！
					if (!context.isFinishing()) {
						currentPage += 1;
						loadData();
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}

			}, 1000);
		}
	}

	private void bindClick() {

	}

	public class OrderFinishFragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the intent to carry extras; a name of "updata" reloads with whatever
			// currentPage holds.
			if ("updata".equals(intent.getExtras().getString("name"))) {
				loadData();
			}
		}
	}

}
