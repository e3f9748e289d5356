/*
 * Shows a paged order list from the order API with pull-down refresh, pull-up paging and a
 * broadcast that forces a reload. lazyLoad builds the views, registers the receiver, resets to
 * page 1 and calls loadData. After that, onRefresh, onLoadMore and the receiver set currentPage
 * and call loadData again. Each successful page is appended to jsonArrays, which is parsed again
 * in full into orderData for the adapter. lens, the row count of that page, decides whether more
 * pages are offered. A failed page request steps currentPage back, and onDestroy unregisters the
 * receiver.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.OrderFinishAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.LazyLoadFragment;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFinishFragment extends LazyLoadFragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	private BaseApplication application;
	private ListView listview;
	private List<OrderProcessed> orderData;
    private OrderFinishAdapter orderFinishAdapter;
    /**
     * Row count of the latest successful page. It starts at 0, so load-more reports NO_MORE until
     * a full page of 50 rows has arrived.
     */
    private int lens;
    private MyProcessDialog dialog;
    private Activity context;
    private PullToRefreshLayout refresh_view;
	private Handler mHandler;
	private SharedPreferences sp;
	private String time_content = "";
	/**
	 * A page counts as full at 50 rows; any shorter page ends paging.
	 */
	private int pageSize = 50;
	private int currentPage = 1;
	/**
	 * Raw rows of all pages since the last page-1 load, from which orderData is rebuilt on each
	 * success.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private TextView tv_over;
	/**
	 * Registered on the activity context in initView and unregistered in onDestroy; it triggers a
	 * page-1 reload.
	 */
	private OrderFinishFragmentReceiver receiver;
	private IntentFilter intentFilter;

    @Override
	protected void lazyLoad() {
    	//1 获取根视图
	     view =  super.getContentView();
	    //2 初始化控件
	    initView();
	    //3 获取网络数据
	    currentPage = 1;// 视图重建时从第一页读起
	    loadData();
	    //4 绑定事件
	    bindClick();
    }
    
    @Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.context = context;
	}
    
    @Override
    public void onDetach() {
    	super.onDetach();
    }
    
    private void initView() {
        dialog = new MyProcessDialog(context);
    	// Dismissed at the end of the loadData callback, whether or not the request succeeded.
    	dialog.show();
		
    	listview = (ListView) view.findViewById(R.id.listview);
	    refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
	    refresh_view.setOnRefreshListener(OrderFinishFragment.this);
	    refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
	    tv_over=(TextView) view.findViewById(R.id.tv_over);
	    tv_over.setVisibility(View.VISIBLE);
		
	    mHandler = new Handler();
	    sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
	    application = (BaseApplication)BaseApplication.getInstance();
		// Unlike the list's other users of the application, the adapter is also given the
		// application instance.
		orderFinishAdapter = new OrderFinishAdapter(context,(BaseApplication)BaseApplication.getInstance());
		
		// If initView runs again while an earlier receiver is still registered, that receiver is
		// removed first so only one stays registered.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = new OrderFinishFragmentReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.OrderFinishFragment");
        // Only broadcasts with this action, from senders that hold
        // BaseApplication.BROADCAST_PERMISSION, reach the receiver.
        context.registerReceiver(receiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }

    /**
     * 服务器加载数据
     */
	private void loadData() {
		// 实例化集合参数并添加
		List<Parameter> loadparams = new ArrayList<Parameter>();
		loadparams.add(new Parameter("token", application.getToken()));// 用户token
		loadparams.add(new Parameter("page", currentPage));// 页码
		loadparams.add(new Parameter("type", "10"));// 订单类型
		// 异步请求获取网络数据
		HttpManager.getInstance().get(loadparams, "http://api.shop.example:81/api/order", 0, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultString, Exception mException) {
				// Becomes true only on code 200, and decides below whether a page increment is
				// undone.
				boolean loaded = false;
				if (!StringUtil.isEmpty(resultString)) {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						if (code == 200) {// 成功
							loaded = true;
							JSONObject js = jsonObject.getJSONObject("data");
							JSONArray jsonArray = js.getJSONArray("data");
							// Page 1, whether from the first load, a refresh or the broadcast,
							// discards earlier rows. Example: after pages 1 and 2 of 50 rows each,
							// orderData is parsed from all 100 rows.
							if (currentPage <= 1) {
								jsonArrays = new JSONArray();
								orderData = new ArrayList<OrderProcessed>();
							} else {
								orderData.clear();
							}
							lens = jsonArray.length();
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonArrays.put(jsonArray.get(i));
							}
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), OrderProcessed.class);
							}
							// Example: a page of 50 rows shows the load-more footer, while a page
							// of 12 rows hides it and shows tv_over instead.
							if (lens < pageSize) {
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);
							} else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}
							orderFinishAdapter.setData(orderData);
							listview.setAdapter(orderFinishAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderFinishAdapter.notifyDataSetChanged();
						} else if (code== 501) {
							orderData = new ArrayList<OrderProcessed>();
							jsonArrays = new JSONArray();
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							if (jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), OrderProcessed.class);
							}
							orderFinishAdapter.setData(orderData);
							listview.setAdapter(orderFinishAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderFinishAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Lowers the page that onLoadMore raised whenever this response did not succeed,
				// so the same page is asked for again. Page 1 is left as it is.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				dialog.dismiss();
			}
		});
	}
    
    // 下拉刷新
  	@Override
  	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
  		// Shows the time saved at the previous refresh, then stores the current time for the next
  		// one.
  		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
  		pullToRefreshLayout.setRefreshTime(time_content);

  		// Reloads from page 1 after 2 seconds unless the activity is finishing. The control is
  		// told it finished right after the request starts.
  		new Handler() {
  			public void handleMessage(Message msg) {
  				// 千万别忘了告诉控件刷新完毕了哦！
  				if (!context.isFinishing()) {
  					currentPage = 1;
  					loadData();
  					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
  				}
  			}
  		}.sendEmptyMessageDelayed(0, 2000);
  		String currentTime = DateFormatUtils.getCurrentTimeTwo();
  		SharedPreferences.Editor editor = sp.edit();
  		editor.putString("lastTime", currentTime);
  		editor.commit();
  	}
  	
  	// 上滑加载
  	@Override
  	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
  		// A short last page, or no successful page yet, means there is nothing more to fetch, so
  		// no request is made.
  		if (lens < pageSize) {
  			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
  		} else {
  			// 延时加载下一页数据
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
  	
  	@Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set in initView, so this check skips unregistering when the views were never
        // built.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private void bindClick(){

    }

    /**
     * 广播接收者
     */
	public class OrderFinishFragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "name" extra value "updata" causes a reload from page 1; any other value is
			// ignored.
			String name = intent.getExtras().getString("name");
			if ("updata".equals(name)) {
				currentPage = 1;
				loadData();
			}
		}
	}

    /**
     * 设置中间页面
     */
    @Override
    protected int setContentView() {
        // Layout resource the base class uses for this fragment's content view.
        return R.layout.fragment_order_finish;
    }

}
