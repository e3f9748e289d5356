/*
 * Shows a paged list of processed orders, requested from the business_order endpoint with the user
 * token, a page number and type "1". Page 1 is loaded when the view is created and again on every
 * onResume, and on pull-to-refresh after 2 seconds. Load-more then fetches one further page at a
 * time after 1 second. Each successful response appends its items to jsonArrays and rebuilds the
 * whole bean list from that array for the adapter. currentPage and lens link the callback to the
 * pull handlers: lens gates further pages, and currentPage is stepped back if a page does not
 * load.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.FactoryOrderProcessedAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryOtherBean;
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
 * 已处理订单Fragment
 */
public class FactoryOtherProcessedFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Assigned in onAttach before onCreateView; initView needs it for the dialog and preferences,
	 * and the delayed tasks check isFinishing on it.
	 */
	private Activity context;
	
	private View view;
	private MyProcessDialog dialog;
	private ListView listview;
	
	private PullToRefreshLayout refresh_view;
	private Handler mHandler;
	private SharedPreferences sp;
	private String time_content = "";
	private BaseApplication application;
	private LinearLayout frag_pro;
	private FactoryOrderProcessedAdapter orderProcessedAdapter;
	/**
	 * Size of the last page received only; compared with pageSize to decide whether another page
	 * may exist.
	 */
	private int lens;														//返回数据个数
	private TextView tv_over;												//已无更多数据
	
	private int pageSize = 20;											//每页条数
	private int currentPage = 1;											//当前页默认1
	/**
	 * Raw items collected over all pages since the last page-1 request or 501 reply.
	 */
	private JSONArray jsonArrays = new JSONArray();
	private List<FactoryOtherBean> orderData;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.factory_other_processed_fragment, container,
				false);
		initView();
		currentPage = 1;// 视图重建时从第一页读起
		loadData();
		bindClick();
		return view;
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Creates everything the response callback touches, so it has to run before the first
	 * loadData.
	 */
	private void initView()
	{	
		this.dialog = new MyProcessDialog(context);
		frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);		//进度条
		listview = (ListView) view.findViewById(R.id.listview);
		
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);	//表格刷新加载
		refresh_view.setOnRefreshListener(this);
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);		//已无更多数据
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		sp = context.getSharedPreferences("lastRefreshTime",  Activity.MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		
		orderProcessedAdapter = new FactoryOrderProcessedAdapter(context, frag_pro);			//加载listview数据的adapter
	}
	
	private void bindClick(){

	}
	
	/**
	 * Asynchronous post; the callback chooses between starting over and appending by reading
	 * currentPage, which the pull handlers may have changed in the meantime.
	 */
	private void loadData() {
	    List<Parameter> parameters = new ArrayList<Parameter>();
	    parameters.add(new Parameter("token", application.getToken()));
	    parameters.add(new Parameter("page", Integer.valueOf(currentPage)));
	    parameters.add(new Parameter("type", "1" ));
	    HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/business_order", 0, new OnHttpResponseListener() {
			
			@Override
			public void onHttpResponse(int what, String response, Exception e) {
				boolean loaded = false;
				if (!StringUtil.isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response.toString());
						int code = json.getInt("code");
						json.getString("msg");
						if(code == 200) {			//执行成功
							// Set as soon as the code is 200, before the data is read, so a
							// JSONException thrown while parsing still leaves currentPage
							// unchanged.
							loaded = true;
							
							JSONArray dataArray = json.getJSONObject("data").getJSONArray("data");		//拿到Data中的数据
							
							if (currentPage <= 1) {
								jsonArrays = new JSONArray();
								orderData = new ArrayList<FactoryOtherBean>();
							} else {
								orderData.clear();
							}
							
							lens = dataArray.length();
							for (int i=0; i<dataArray.length(); i++) {
								jsonArrays.put(dataArray.get(i));
							}

							// Re-parses every accumulated item each time: pages of 20 then 5 give
							// the adapter 25 beans.
							if(jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), FactoryOtherBean.class);
							}
							
							// For example, a page of 5 (under 20) hides the load-more footer and
							// shows the no-more text; a full page of 20 keeps the footer.
							if(lens < pageSize){
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);
							}else{
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}
							orderProcessedAdapter.setData(orderData);
							listview.setAdapter(orderProcessedAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderProcessedAdapter.notifyDataSetChanged();
							
						} else if (code == 501) {	//没有获取到
							// A 501 reply clears the accumulation and shows an empty list with
							// load-more hidden.
							orderData = new ArrayList<FactoryOtherBean>();
							jsonArrays = new JSONArray();
							
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							
							if(jsonArrays.length() > 0) {
								orderData = JSON.parseArray(jsonArrays.toString(), FactoryOtherBean.class);
							}
							orderProcessedAdapter.setData(orderData);
							listview.setAdapter(orderProcessedAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							orderProcessedAdapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Undoes the increment made by onLoadMore when the reply is empty, not JSON, or
				// has a code other than 200. A failed page 3 leaves currentPage at 2, so the next
				// load-more requests page 3 again.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Runs after onCreateView and on each return to the fragment, and restarts the list from page
	 * 1, dropping any pages added by load-more.
	 */
	@Override
	public void onResume() {
		super.onResume();
		currentPage = 1;
		loadData();
		orderProcessedAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Builds the header text from the previously saved time before the current time is stored
		// below.
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)
				+ sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!context.isFinishing()) {
					currentPage = 1;
					loadData();
					// Reports the refresh as finished once the request is sent, before its
					// response is handled.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);
		String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastTime", currentTimeTwo);
		editor.commit();
	}
	
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// After a short page no request is made and NO_MORE is reported at once. Otherwise the
		// page number is advanced and loaded 1000 ms later, if the activity is not finishing.
		if(lens < pageSize){
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		}else{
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
