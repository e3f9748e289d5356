/*
 * Shows a paged list of FactorySpellOrder2 records for the order id held in
 * FactorySpellOrder2Activity.cid, fetched by posting the user's token, the page number and type
 * "3" to a detail endpoint. onCreateView builds the views and registers a broadcast receiver, then
 * loads page 1. Pull-down, pull-up and an "updata" broadcast each set currentPage and call
 * loadData. The callback appends the newest page's raw items to jsonArrays and re-parses that
 * whole array into orderData, so the adapter always holds every row fetched so far. lens, the item
 * count of the newest page, decides whether more pages are offered.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrder2Activity;
import com.dratelio.caiyaowang.adapter.FactorySpellShippedAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactorySpellOrder2;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactorySpellShippedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

	/**
	 * Set in onAttach; initView uses it for the dialog, the preferences and receiver registration,
	 * so views must not be built before the fragment is attached.
	 */
	private Activity context;
	private View view;
	private MyProcessDialog dialog;
	private TextView tv_over;
	private SharedPreferences sp;
	private String time_content = "";
	private PullToRefreshLayout refresh_view;
	private Handler mHandler;
	private BaseApplication application;
	/**
	 * A page shorter than this is treated as the last one; the request sends no page size, so this
	 * must match what the endpoint returns per page.
	 */
	private int pageSize = 20;
	private int currentPage=1;
	private OrderFinishFragmentReceiver receiver;
	private IntentFilter intentFilter;
	private List<FactorySpellOrder2> orderData;
	private FactorySpellShippedAdapter factorySpellShippedAdapter;
	/**
	 * Item count of the newest successful page; it stays 0 until the first one arrives, so a
	 * pull-up before any load succeeds reports no more data.
	 */
	private int lens;
	private NoScrollListView listView;
	/**
	 * Raw items of every page fetched since the last page-1 load, in arrival order; it is replaced
	 * with an empty array on page 1 and on code 501.
	 */
	private JSONArray jsonArrays = new JSONArray();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_factory_spell_shipped, container, false);
		initView();
		bindClick();//添加控件监听事件
		currentPage = 1;// 视图重建时从第一页读起
		loadData();
		return view;
	}
	private void initView() {
		dialog=new MyProcessDialog(context);
		listView = (NoScrollListView) view.findViewById(R.id.listView);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler=new Handler();
		sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
		application=(BaseApplication) BaseApplication.getInstance();
		factorySpellShippedAdapter=new FactorySpellShippedAdapter(context);
		receiver=new OrderFinishFragmentReceiver();
		intentFilter=new IntentFilter();
		intentFilter.addAction("com.dratelio.caiyaowang.fragment.FactorySpellShippedFragment");
		// Only senders holding BaseApplication.BROADCAST_PERMISSION can reach this receiver; it is
		// registered once per created view and unregistered in onDestroyView, keeping the two
		// paired.
		context.registerReceiver(receiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
	}
	private void bindClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	private void loadData() {
		List<Parameter> list=new ArrayList<>();
		list.add(new Parameter("token",application.getToken()));
		list.add(new Parameter("page",currentPage));
		list.add(new Parameter("cid", FactorySpellOrder2Activity.cid));
		list.add(new Parameter("type","3"));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/business_spell_detail", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int tag, String result, Exception error) {
				boolean loaded = false;
				if(!StringUtil.isEmpty(result)){
					try {
						JSONObject object=new JSONObject(result);
						int code=object.getInt("code");
						object.getString("msg");
						if(code==200){
								loaded = true;
								JSONObject jsonObject=object.getJSONObject("data");
								JSONArray array = jsonObject.getJSONArray("data");
								// Page 1 starts a fresh accumulation; later pages keep jsonArrays
								// and only drop the parsed list, which the reparse below rebuilds
								// from all pages.
								if (currentPage<=1) {
									jsonArrays = new JSONArray();
									orderData =new ArrayList<FactorySpellOrder2>();
								}else {

									orderData.clear();
								}
								lens = array.length();
								for (int i = 0; i < array.length(); i++) {
									jsonArrays.put(array.get(i));
								}
								if (jsonArrays.length()>0) {
									// Example: pages 1 and 2 of 20 items each plus a page 3 of 7
									// leave 47 items here, and lens 7 then hides load-more and
									// shows tv_over.
									orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellOrder2.class);
								}
								if(lens<pageSize){
									refresh_view.loadmoreView.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);
								}else {
									refresh_view.loadmoreView.setVisibility(View.VISIBLE);
									tv_over.setVisibility(View.GONE);
								}
								factorySpellShippedAdapter.setData(orderData);
								listView.setAdapter(factorySpellShippedAdapter);
								factorySpellShippedAdapter.notifyDataSetChanged();
						}else if(code==501){
							orderData =new ArrayList<FactorySpellOrder2>();
							jsonArrays = new JSONArray();
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							if (jsonArrays.length()>0) {
								orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellOrder2.class);
							}
							factorySpellShippedAdapter.setData(orderData);
							listView.setAdapter(factorySpellShippedAdapter);
							factorySpellShippedAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A failed or non-200 response on a later page rolls the page number back, so the
				// next pull-up requests the same page again; a 501 also counts as not loaded.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				dialog.dismiss();
			}
		});
	}


	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		time_content = getResources().getString(
				R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// This local handler shadows the field and fires once after 2 seconds on the creating
		// thread, restarting from page 1; refreshFinish is called once the request is sent, not
		// when its response arrives.
		@SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!context.isFinishing()) {
					currentPage=1;
					loadData();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			};
		};
		mHandler.sendEmptyMessageDelayed(0, 2000);

		// The time is stored after the header text was set, so the header shows the previous
		// refresh time and this one appears on the next pull.
		String lastTime = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", lastTime);
		editor.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Decided from the newest page size only, so a last page of exactly 20 items still allows
		// one more request.
		if(lens<pageSize){
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		}else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!context.isFinishing()) {
						currentPage++;	//上拉加载方法，把当前页数加1
						loadData();
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}



	public class OrderFinishFragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a "name" extra equal to "updata" reloads from page 1; other broadcasts on this
			// action are ignored.
			String name=intent.getExtras().getString("name");
			if ("updata".equals(name)){
				currentPage = 1;
				loadData();
			}
		}

	}
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.context=context;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(receiver);
	}
}
