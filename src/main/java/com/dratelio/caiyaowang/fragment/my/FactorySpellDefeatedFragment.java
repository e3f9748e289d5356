/*
 * Shows a paged list of FactorySpellWait records fetched with the user's token and type "2", with
 * pull-down refresh and pull-up paging. onCreateView wires the views, registers a broadcast
 * receiver and loads page 1. Refresh, load-more and the receiver each reset or advance currentPage
 * and then call loadData. Each page received is appended to one shared JSON array, which is
 * reparsed whole into the adapter's list, so the list holds all pages loaded so far. The receiver
 * stays registered from initView until onDestroy.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactorySpellDefeatedAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactorySpellWait;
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

public class FactorySpellDefeatedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
 
	private View view;
	private Activity context;
	private MyProcessDialog dialog;
	private List<FactorySpellWait> orderData;
	private BaseApplication application;
	private TextView tv_over;
	private NoScrollListView listView;
	private PullToRefreshLayout refresh_view;
	private FactorySpellDefeatedAdapter factorySpellDefeatedAdapter;
	/**
	 * Item count of the latest successful page. Below pageSize it marks the last page, and its
	 * starting value of 0 makes onLoadMore refuse until a full page arrives.
	 */
	private int lens;
	private String time_content="";
	private Handler mHandler;
	private SharedPreferences sp;
	/**
	 * Created in initView and removed in onDestroy; a matching broadcast reloads the list from
	 * page 1.
	 */
	private OrderFinishFragmentReceiver receiver;
	private IntentFilter intentFilter;
	private int pageSize=20;
	private int currentPage=1;
	/**
	 * Raw items of all pages since the last page-1 load, reparsed into orderData after each
	 * response.
	 */
	private JSONArray jsonArrays=new JSONArray();
	
	 @Override
	    public View onCreateView(final LayoutInflater inflater,
	                             final ViewGroup container, final Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.fragment_factory_spell_defeated, container, false);
	        initView();
	        bindClick();
	        currentPage = 1;// 视图重建时从第一页读起
	        loadData();
	        return view;
	    }
	      
       private void initView() { 
    	   dialog=new MyProcessDialog(context);
    	   listView=(NoScrollListView)view.findViewById(R.id.listView);
    	   refresh_view=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
    	   refresh_view.setOnRefreshListener(this);
    	   // loadData toggles this footer's visibility to offer or withhold loading more.
    	   refresh_view.loadmoreView=refresh_view.findViewById(R.id.loadmore_view);
    	   tv_over=(TextView)view.findViewById(R.id.tv_over);
    	   tv_over.setVisibility(View.VISIBLE);
    	   mHandler=new Handler();
    	   sp=context.getSharedPreferences("lastRefreshTime", Activity.MODE_PRIVATE);
    	   application=(BaseApplication) BaseApplication.getInstance();
    	   factorySpellDefeatedAdapter=new FactorySpellDefeatedAdapter(context);
    	   // initView runs each time the view is rebuilt. Unregistering the previous receiver
    	   // first keeps only one registered, and onDestroy then removes it.
    	   if (receiver!=null) {
    		   context.unregisterReceiver(receiver);
    	   }
    	   receiver=new OrderFinishFragmentReceiver();
   		   intentFilter=new IntentFilter();
   		   intentFilter.addAction("com.dratelio.caiyaowang.fragment.my.FactoryGeneralFinishFragment");
   		   // Only broadcasts with this action from senders holding
   		   // BaseApplication.BROADCAST_PERMISSION are delivered.
   		   context.registerReceiver(receiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
		}
       
       private void bindClick() {
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
	});
		}
       
       
/**
 * Requests page currentPage with type "2"; the callback rebuilds the list and footer, and on
 * failure steps currentPage back.
 */
private void loadData() {
	List<Parameter> params = new ArrayList<Parameter>();
	params.add(new Parameter("token", application.getToken()));
	params.add(new Parameter("page", currentPage));
	params.add(new Parameter("type", "2"));
	HttpManager.getInstance().post(params, "http://api.spellorder.example:81/api/business_spell", 0, new OnHttpResponseListener() {
			
			@Override
			public void onHttpResponse(int requestCode, String response, Exception e) {
				boolean loaded = false;
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						int returncode=jsonObject.getInt("code");
						jsonObject.getString("msg");
						if (returncode==200) {
							loaded = true;
							JSONArray arrays=jsonObject.getJSONObject("data").getJSONArray("data");
							// Page 1 discards the earlier pages, so refreshes and broadcasts
							// replace the list rather than extend it.
							if (currentPage<=1) {
								jsonArrays=new JSONArray();
								orderData=new ArrayList<FactorySpellWait>();
							}else {
								orderData.clear();
							}
							lens = arrays.length();
							for (int i = 0; i < arrays.length(); i++) {
								jsonArrays.put(arrays.get(i));
							}
							
							// The full accumulated array is reparsed, so after pages of 20 and 5
							// items the adapter receives 25 records.
							if(jsonArrays.length()>0){
								orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellWait.class);
							}
							// A page shorter than 20 hides the load-more footer and shows tv_over
							// as the end marker; a full page does the opposite.
							if (lens<pageSize) {
			    				refresh_view.loadmoreView.setVisibility(View.GONE);
			    				tv_over.setVisibility(View.VISIBLE);
							}else {
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}
							factorySpellDefeatedAdapter.setData(orderData);
							listView.setAdapter(factorySpellDefeatedAdapter);
							factorySpellDefeatedAdapter.notifyDataSetChanged();
						}else if(returncode==501){
							orderData=new ArrayList<FactorySpellWait>();
							jsonArrays=new JSONArray();
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							if(jsonArrays.length()>0){
								orderData = JSON.parseArray(jsonArrays.toString(), FactorySpellWait.class);
							}
							factorySpellDefeatedAdapter.setData(orderData);
							listView.setAdapter(factorySpellDefeatedAdapter);
							factorySpellDefeatedAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				  
				}
				// A failed page 4 sets currentPage back to 3, so the next pull-up requests page 4
				// again instead of skipping it.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				dialog.dismiss();
			}
		});
	}
       
       /****************下拉刷新上拉加载****************/
       @Override
       public void onRefresh(final PullToRefreshLayout view) {
			// Displays the time stored by the previous refresh; this refresh's time is written
			// afterwards.
			time_content=getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime", "");
			view.setRefreshTime(time_content);
       	// Reloads from page 1 after 2 seconds if the activity is not finishing; SUCCEED is
       	// reported when the request is sent, before any response.
       	new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			if (!context.isFinishing()) {
    				currentPage=1;
    				loadData();
    				view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
    		}
    	}.sendEmptyMessageDelayed(0, 2000);
       	 // Stores the current time as the label for the next refresh.
       	 String keysString="lastTime";
       	 String valuesString=DateFormatUtils.getCurrentTimeTwo();
       	 SharedPreferences.Editor editor = sp.edit();
   			editor.putString(keysString, valuesString);
   			editor.commit();
       	
       }
       
       @Override
       public void onLoadMore(final PullToRefreshLayout view) {
    	   // A short latest page means nothing more to fetch, so the footer is told NO_MORE at
    	   // once.
    	   if (lens<pageSize) {
    		   view.loadmoreFinish(PullToRefreshLayout.NO_MORE);
			 }else {
    	   // After 1 second the next page is requested; loadData undoes the increment if that page
    	   // fails.
    	   mHandler.postDelayed(new Runnable() {
   			@Override
   			public void run() {
   				if (!context.isFinishing()) {
   					currentPage++;
   					loadData();
   					view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
   				}
   				
   			}
   		}, 1000);
    	   }
    	  
       }
       
       @Override
       public void onAttach(Activity activity) {
       	super.onAttach(activity);
       	// initView needs this activity for the dialog, preferences, adapter and receiver
       	// registration, and it runs after attachment.
       	this.context = activity;
       }
       
       @Override
   	public void onDestroy() {
   		super.onDestroy();
   		// Pairs with the registration in initView, so the receiver outlives view rebuilds but not
   		// the fragment.
   		context.unregisterReceiver(receiver);
   	}
       
   	public class OrderFinishFragmentReceiver extends BroadcastReceiver {

   		@Override
   		public void onReceive(Context context, Intent intent) {
   			Bundle bundle = intent.getExtras();
   			String name=bundle.getString("name");
   			// Only an extra "name" equal to "updata" triggers a reload, and other values are
   			// ignored; comparing from the constant also covers a missing name.
   			if("updata".equals(name)){
   				currentPage = 1;
   				loadData();
   			}
   		}

   	}
}
