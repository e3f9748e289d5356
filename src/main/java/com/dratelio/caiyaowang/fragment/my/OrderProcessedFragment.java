/*
 * Shows a paged list of processed orders (type 1), fetched with the user's token, inside a
 * pull-to-refresh layout, at 20 items per page. loadData asks for currentPage, appends the
 * returned items to jsonArrays, re-parses all of them into orderData and rebinds the adapter, so
 * the list holds every page loaded since the last page-1 load. The list reloads from page 1 when
 * the view is created, on every onResume, on pull-down, and when the adapter reports an item
 * change or a dialog cancel through its setChange listener. Pull-up moves to the next page only
 * while the last page came back full.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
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
import com.dratelio.caiyaowang.adapter.OrderProcessedAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已处理
 *
 */
public class OrderProcessedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	private Activity context;
	private NoScrollListView listview;
	private PullToRefreshLayout refresh_view;
	private String time_content = "";
	private SharedPreferences sp;
	private BaseApplication application;
	private MyProcessDialog dialog;
	// 分页变量
	private int pageSize = 20;// 每页多少条
	/**
	 * Item count of the last successful page, compared with pageSize by onLoadMore and loadData;
	 * it is 0 before any response, so an early pull-up reports no more data.
	 */
	private int lens;
	private int currentPage = 1;// 当前页
	/**
	 * Raw items of all pages since the last page-1 load; two full pages give 40 entries, all
	 * re-parsed on each response.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private List<OrderProcessed> orderData;
	private OrderProcessedAdapter orderProcessedAdapter;
	private TextView tv_over;// 已全部加载
	private Handler mHandler;
	/**
	 * Container handed to the adapter's constructor.
	 */
	private LinearLayout frag_pro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_processed, container, false);
		initView();
		currentPage = 1;// 视图重建时从第一页读起
		loadData();
		bindClick();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 every time the fragment resumes, including the first time, right after
		// the load in onCreateView.
		currentPage = 1;
		loadData();
		orderProcessedAdapter.notifyDataSetChanged();
		// Installs a listener through the same setter used in initView; both of its callbacks
		// reset to page 1 and reload, and an item change also dismisses the dialog the adapter
		// passes in.
		orderProcessedAdapter.setNotiDatafyChanged(new OrderProcessedAdapter.setChange() {
			@Override
			public void OnitemChange(final MyProcessDialog dialog) {
				currentPage = 1;
				loadData();
				orderProcessedAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
			@Override
			public void CustDalogCancleClick() {
				currentPage = 1;
				loadData();
				orderProcessedAdapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDestroyView() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initView() {
		dialog=new MyProcessDialog(context);
		frag_pro=(LinearLayout) view.findViewById(R.id.frag_pro);
		// Its height is recomputed from its children by ListViewUtils after each bind in loadData.
		listview = (NoScrollListView) view.findViewById(R.id.listview);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		// Preferences file holding the "lastTime" string that the pull-down header displays.
		sp = context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);
		application=(BaseApplication) BaseApplication.getInstance();
		application=(BaseApplication) BaseApplication.getInstance();
		// The adapter receives frag_pro and reports item changes and dialog cancels back through
		// the setChange listener set next.
		orderProcessedAdapter = new OrderProcessedAdapter(context,frag_pro);
		orderProcessedAdapter.setNotiDatafyChanged(new OrderProcessedAdapter.setChange() {
			@Override
			public void OnitemChange(final MyProcessDialog dialog) {
				final MyProcessDialog dd = new MyProcessDialog(context);
				// onRefresh stores the refresh time and schedules a page-1 reload 2000 ms later,
				// while the loadData that follows requests currentPage at once.
				onRefresh(refresh_view);
				loadData();
				dd.show();
                orderProcessedAdapter.notifyDataSetChanged();
				dialog.dismiss();

			}

			@Override
			public void CustDalogCancleClick() {
				// A new progress dialog is shown around loadData and dismissed as soon as loadData
				// returns.
				final MyProcessDialog dd = new MyProcessDialog(context);
				dd.show();
				loadData();
				dd.dismiss();
				orderProcessedAdapter.notifyDataSetChanged();

			}
		});
	}

	private void bindClick() {

	}

	private void loadData() {

		List<Parameter> params = new ArrayList<>();
		params.add(new Parameter("token", application.getToken()));
		// Parameters are sent as token, page, then type 1.
		params.add(new Parameter("page", currentPage));
		params.add(new Parameter("type", "1"));
		HttpManager.getInstance().get(params, "http://api.shop.example:81/api/order", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestType, String response, Exception e) {
				boolean loaded = false;
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						jsonObject.getString("msg");
						if (code == 200) {
							loaded = true;
							JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
							// Page 1 starts a fresh accumulation; later pages keep jsonArrays and
							// add to it.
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

							// Re-parsing the whole accumulation makes orderData contain every
							// loaded page.
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(),OrderProcessed.class);
							}

							// With pageSize 20, a page of 20 items keeps the load-more footer,
							// while a page of 7 hides it and shows the all-loaded text.
							if (lens < pageSize) {// 如果返回数据小于每页数据，则已全部加载
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);

							} else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}

							orderProcessedAdapter.setData(orderData);
							listview.setAdapter(orderProcessedAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderProcessedAdapter.notifyDataSetChanged();
						} else if (code == 501) {
							// Code 501 is treated as no data: the accumulation and the list are
							// emptied, and the all-loaded text is shown.
							orderData = new ArrayList<>();
							jsonArrays = new JSONArray();
							// 没有数据
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(),OrderProcessed.class);
							}

							orderProcessedAdapter.setData(orderData);
							listview.setAdapter(orderProcessedAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderProcessedAdapter.notifyDataSetChanged();
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
				// A failed page after the first rolls currentPage back, so the next pull-up
				// retries that same page; page 1 stays at 1.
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
		// The header shows the time saved by the previous refresh; the current time is written
		// only at the end of this method.
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);

		// 下拉刷新操作
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 2000 ms after the pull unless the activity is finishing; refreshFinish is
				// called once loadData returns, not from the response callback.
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
		// A short last page means there is nothing further, so the layout is told NO_MORE without
		// a request.
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 加载操作
					if (!context.isFinishing()) {
						// Incremented before loadData so the next page is requested; a failed
						// response rolls it back.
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
