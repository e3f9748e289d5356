/*
 * Shows the business's goods as a list that grows page by page. loadData POSTs the token, page
 * number and a fixed type to the goods endpoint. Each successful page is appended to jsonArrays,
 * and the whole accumulated array is reparsed into FactoryProduct objects for the adapter.
 * onResume and pull-to-refresh reset currentPage to 1, and load-more raises it by one. lens, the
 * size of the last page, is compared with pageSize to decide whether more pages are offered. A
 * failed page load moves currentPage back one step.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryProductManageAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryProduct;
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

public class FactoryProductManageFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	/**
	 * Set in onAttach, which runs before onCreateView, so initView can use it for the dialog,
	 * preferences and adapter; the delayed reload callbacks check its isFinishing.
	 */
	private Activity context;
	/**
	 * Shown once when the view is built and dismissed at the end of every loadData response,
	 * whether or not the response succeeded.
	 */
	private MyProcessDialog dialog;
	
	private FactoryProductManageAdapter factoryProductManageAdapter;   
	private SharedPreferences sp;
    private Handler mHandler;  
    /**
     * Text for the pull-down header: the label resource followed by the stored lastTime.
     */
    private String time_content="";
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Item count of the most recent successful page; onLoadMore and loadData compare it with
     * pageSize to decide whether another page may exist.
     */
    private int lens;
    /**
     * Raw items from every page loaded since the last reset to page 1, kept so the full list can
     * be reparsed in one call.
     */
    private JSONArray jsonArrays = new JSONArray();
    private List<FactoryProduct> orderData;
       
    private PullToRefreshLayout refresh_view;
	private NoScrollListView listView;
	private TextView tv_over;
	private BaseApplication application;
	
	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  
	  {
		view = inflater.inflate(R.layout.fragment_product_manage, container,false);
		initView();
		bindClick();
		return view;
	 }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	    
	/**
	 * Reloads from page 1 each time the fragment becomes visible, dropping any pages loaded
	 * earlier.
	 */
	@Override
	public void onResume() {
		super.onResume();
		currentPage = 1;
		loadData();
	}
	    
	private void initView() {
		dialog = new MyProcessDialog(context);
		dialog.show();
		listView = (NoScrollListView) view.findViewById(R.id.listView);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		// loadmoreView is assigned by hand here so loadData can show or hide the load-more footer.
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		// The "no more" label starts visible until the first response decides between it and the
		// load-more footer.
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();  
	    sp = context.getSharedPreferences("lastRefreshTime", Context.MODE_PRIVATE);
	    application = (BaseApplication) BaseApplication.getInstance();
	    factoryProductManageAdapter = new FactoryProductManageAdapter(context);
	}
	    
	private void bindClick() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

	}
	
	/**
	 * The request is built from currentPage at call time, so callers must set currentPage before
	 * calling; the response handler both replaces the adapter data and rolls the page back on
	 * failure.
	 */
	private void loadData(){
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("token", application.getToken()));
		list.add(new Parameter("page", currentPage));
		list.add(new Parameter("type", "1"));
		HttpManager.getInstance().post(list, "http://api.shop.example:81/api/business_goods", 0,new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int statusCode, String response, Exception e) {
						boolean loaded = false;
						if (!StringUtil.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								String msg = json.getString("msg");
								if (code == 200) {
									loaded = true;
									
									JSONObject data = json.getJSONObject("data");
									JSONArray jsonArray = data.getJSONArray("data");

									// Page 1 discards everything accumulated; later pages only
									// empty the parsed list, because it is rebuilt from the full
									// accumulated array below.
									if(currentPage <= 1) {
										jsonArrays = new JSONArray(); 
										orderData = new ArrayList<FactoryProduct>();
									}else{
										orderData.clear();
									}
                        			
                        			lens=jsonArray.length();
                    	    	    for (int i = 0; i < jsonArray.length(); i++) {
                    	    	    	jsonArrays.put(jsonArray.get(i));
                    	    	    }
                    	    	    
                    	    	    // With nothing accumulated the adapter gets the empty or
                    	    	    // cleared list instead of a parse result.
                    	    	    if(jsonArrays.length()>0){
                    	    	    	orderData =  JSON.parseArray(jsonArrays.toString(), FactoryProduct.class);
                    	    	    }
                    	    	    // Example: page 1 returns 20 items, so lens = 20 and the
                    	    	    // footer is shown; page 2 returns 7, so jsonArrays holds 27,
                    	    	    // lens = 7 < 20, and the "no more" label replaces the footer.
                    	    	    if (lens < pageSize) {
                    					refresh_view.loadmoreView.setVisibility(View.GONE);
                    					tv_over.setVisibility(View.VISIBLE);
                    				}else{
                    					refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                    					tv_over.setVisibility(View.GONE);
                    				}
                    	    	    
                    	    	    factoryProductManageAdapter.setData(orderData);
                				    listView.setAdapter(factoryProductManageAdapter);
                				    factoryProductManageAdapter.notifyDataSetChanged();
                				    
								}else if(code == 501){
									// A 501 code empties both stores and hides the footer, so the
									// list is shown empty.
									orderData = new ArrayList<FactoryProduct>();
									jsonArrays = new JSONArray();
									refresh_view.loadmoreView.setVisibility(View.GONE);
									tv_over.setVisibility(View.VISIBLE);	
									if(jsonArrays.length()>0){
		                    	    	    	orderData =  JSON.parseArray(jsonArrays.toString(), FactoryProduct.class);
		                    	    	    }
									factoryProductManageAdapter.setData(orderData);
						    	    listView.setAdapter(factoryProductManageAdapter);
						    	    factoryProductManageAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						// An empty response, a code other than 200, or a parse error before loaded
						// is set undoes the page step, so the next load-more asks for the same
						// page again; for example, failing page 3 resets currentPage to 2.
						if (!loaded && currentPage > 1) {
							currentPage--;
						}
						dialog.dismiss();
					}
				});
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Shows the time saved by the previous refresh, because the new time is stored only after
		// this line.
		time_content =getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// One-shot handler: after 2 seconds it reloads page 1 and reports success right after
		// loadData returns, without waiting for the response.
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
  		// commit writes synchronously, so the next refresh reads this value.
  		SharedPreferences.Editor editor = sp.edit();
  		editor.putString("lastTime", t);
  		editor.commit();	
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Uses the size of the last page received; a short page means the list is complete and no
		// request is made.
		if (lens < pageSize) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!context.isFinishing()) {
						// Runs after a 1 second delay and only if the activity is still alive; the
						// footer is closed right after loadData returns.
						currentPage = currentPage + 1;
						loadData();
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}, 1000);
		}
	}

}
