/*
 * Shows a paged list of buy records for a chosen date range, fetched from a remote endpoint with
 * type "2". onCreateView builds the views, sends the first request and wires the date and query
 * buttons. Pull-to-refresh and the query button restart from page 1, and load-more advances the
 * page. Each page's rows are appended to a shared JSONArray that is re-parsed into beans and
 * handed to the adapter, so the list grows across pages. currentPage, lens and the accumulated
 * array are shared between the response handler and these callbacks.
 */
package com.dratelio.caiyaowang.fragment.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MsgOrdinaryAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.MsgOrdinaryBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;
import com.dratelio.caiyaowang.widget.datepicker.DatePickerDialog;
import com.dratelio.caiyaowang.widget.datepicker.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgOrdinaryFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

	private Activity context;
	private NoScrollListView listview;
	private MyProcessDialog dialog;
	private MsgOrdinaryAdapter msgOrdinaryAdapter;
	private PullToRefreshLayout refresh_view;
	private BaseApplication application;
	private SharedPreferences sp;
	private Handler mHandler;
	private String time_content = "";
	/**
	 * Compared with lens to decide whether another page can exist.
	 */
	private  int  pageSize = 50;//每页个数
	private  int  currentPage = 1;//当前页
	/**
	 * Set by each successful response; onLoadMore reads it, so its initial 0 blocks load-more
	 * until a full page arrives.
	 */
	private  int  lens;//当前页的总个数
	/**
	 * Every row received since the last page-1 load, in arrival order; the bean list is rebuilt
	 * from all of it after each page.
	 */
	private  JSONArray jsonArrays = new JSONArray();
	private List<MsgOrdinaryBean> orderData;
	private View view;
	private TextView tv_over;
	
	//时间选择
	private Dialog dateDialog;
	/**
	 * Initial range sent with the first request, in the same yyyy-MM-dd form that showDateDialog
	 * writes.
	 */
	private String start_time = "2018-08-01";
	private String end_time = "2018-09-01";
	private TextView tv_start_time;
	private TextView tv_end_time;
	private int time_type;//1:开始时间选择;2：结束时间选择;
	private TextView tv_query;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_msg_ordinary,container,false);
		
		// initView must run before loadData, which uses application, dialog, listview and
		// refresh_view.
		initView();
		
		loadData();
		
		bindClick();
		
		return view;
	}
	
	//初始化ui
	private void initView(){
		context = getActivity();
		dialog = new MyProcessDialog(context);
		// Stays visible until the response callback dismisses it.
		dialog.show();
		listview = (NoScrollListView) view.findViewById(R.id.listview);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		// Stored on refresh_view so the response handler can show or hide load-more.
		refresh_view.loadmoreView = refresh_view.findViewById(R.id.loadmore_view);
		tv_over = (TextView) view.findViewById(R.id.tv_over);
		tv_over.setVisibility(View.VISIBLE);
		mHandler = new Handler();
		sp = context.getSharedPreferences("lastRefreshTime",Context.MODE_PRIVATE);
		application = (BaseApplication) BaseApplication.getInstance();
		
		msgOrdinaryAdapter = new MsgOrdinaryAdapter(context);
		
		application = (BaseApplication) BaseApplication.getInstance();
		tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
		tv_query = (TextView) view.findViewById(R.id.tv_query);
	}
	
	/**
	 * Sends one GET for currentPage with the token and date range; the callback replaces the rows
	 * on page 1 and extends them on later pages.
	 */
	private void loadData(){
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("token",application.getToken()));
		list.add(new Parameter("page",currentPage));
		list.add(new Parameter("type","2"));
		list.add(new Parameter("start_time",start_time));
		list.add(new Parameter("end_time",end_time));
		HttpManager.getInstance().get(list, "http://api.market.example:81/api/buy_data", 0, new OnHttpResponseListener() {
			
			@Override
			public void onHttpResponse(int what, String response, Exception error) {
				// True only for a code 200 reply; an empty response, another code or a JSON error
				// leaves it false.
				boolean loaded = false;
				if(!StringUtil.isEmpty(response)){
					
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						jsonObject.getString("msg");
						
						if(code == 200){
							loaded = true;
							
							JSONObject obj = jsonObject.getJSONObject("data");
							JSONArray jsonOrder = obj.getJSONArray("data");
							
							// Page 1 starts a fresh accumulation; later pages keep jsonArrays and
							// drop only the bean list, which is rebuilt below from all rows.
							if(currentPage<=1){
								jsonArrays = new JSONArray();
								orderData = new ArrayList<MsgOrdinaryBean>();								
							}else{
								orderData.clear();
							}
							
							lens = jsonOrder.length();
							
							for(int i=0;i<jsonOrder.length();i++){								
								jsonArrays.put(jsonOrder.get(i));
							}	
							
							if (jsonArrays.length()>0) {
								// For example, two full pages of 50 rows give 100 accumulated rows
								// and 100 beans.
								orderData = JSON.parseArray(jsonArrays.toString(), MsgOrdinaryBean.class);
							}	
							
							// A short page, such as 30 rows against 50, means nothing follows, so
							// load-more is hidden and the end marker is shown.
							if (lens<pageSize) {
								//加载更多控件隐藏
								refresh_view.loadmoreView.setVisibility(View.GONE);
								tv_over.setVisibility(View.VISIBLE);
								
							}else{
								//加载更多控件显示
								refresh_view.loadmoreView.setVisibility(View.VISIBLE);
								tv_over.setVisibility(View.GONE);
							}
							
							msgOrdinaryAdapter.setData(orderData);
							listview.setAdapter(msgOrdinaryAdapter);
							// The list height is recomputed after each data change, because the
							// row count changes.
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							msgOrdinaryAdapter.notifyDataSetChanged();		
							
						}else if (code == 501){
							orderData = new ArrayList<MsgOrdinaryBean>();
							jsonArrays = new JSONArray();
							//加载更多控件隐藏
							refresh_view.loadmoreView.setVisibility(View.GONE);
							tv_over.setVisibility(View.VISIBLE);
							
							if (jsonArrays.length()>0) {
								orderData = JSON.parseArray(jsonArrays.toString(), MsgOrdinaryBean.class);
							}	
							msgOrdinaryAdapter.setData(orderData);
							listview.setAdapter(msgOrdinaryAdapter);
							ListViewUtils.setListViewHeightBasedOnChildren(listview);
							msgOrdinaryAdapter.notifyDataSetChanged();
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A failed later page rolls currentPage back, so the next load-more asks for the
				// same page again; page 3 failing returns to 2, then retries 3.
				if (!loaded && currentPage > 1) {
					currentPage--;
				}
				// Reached on every path, including failures.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		//设置刷新时的时间
		time_content = getResources().getString(R.string.xlistview_header_last_refresh_time) + sp.getString("lastTime", "");
		pullToRefreshLayout.setRefreshTime(time_content);
		// The reload runs after 2000 ms and is skipped if the activity is finishing; refreshFinish
		// is reported right after the request is sent, before its response arrives.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!context.isFinishing()){
					currentPage = 1;
					loadData();
					//0：刷新成功
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0,2000);
		//记录下刷新的时间
		String currentTimeTwo = DateFormatUtils.getCurrentTimeTwo();
		// The header text was read before this write, so it shows the previous refresh time, and
		// this one appears on the next pull.
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("lastTime", currentTimeTwo);
		edit.commit();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// lens equal to pageSize, such as 50 of 50, permits another request; anything fewer ends
		// paging.
		if (lens<pageSize) {
			//2：没有更多数据
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
		}else{
			//加载更多
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(!context.isFinishing()){	
						// The page is advanced before the request; the response handler undoes
						// this if the load fails.
						currentPage = currentPage+1;
						loadData();
						//0：加载成功
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}					
				}
			}, 1000);
		}		
	}
	
	private void bindClick(){
		
		// time_type tells the shared date callback which field the chosen date belongs to.
		tv_start_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				time_type = 1;
				showDateDialog(DateUtil.getDateForString(start_time));
			}
		});
		
		tv_end_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				time_type = 2;
				showDateDialog(DateUtil.getDateForString(end_time));
			}
		});
		
		tv_query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restarting at page 1 makes the new range replace the accumulated rows.
				dialog.show();
				currentPage = 1;
				loadData();
			}
		});
	}
	
	//时间选择
	private void showDateDialog(List<Integer> lstDate) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        //设置回调
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
            	
            	if (time_type == 1) {
            		//日期更新
                	start_time = date[0] + "-" + (date[1]>9?date[1]:"0"+date[1]) + "-" + (date[2]>9?date[2]:"0"+date[2]);
                	tv_start_time.setText(start_time);
				}else if(time_type == 2){
					//日期更新
                	end_time = date[0] + "-" + (date[1]>9?date[1]:"0"+date[1]) + "-" + (date[2]>9?date[2]:"0"+date[2]);
                	tv_end_time.setText(end_time);
				}
            }

            @Override
            public void onCancel() {
            }
        });
        // lstDate holds year, month and day at indexes 0 to 2, and each is passed one lower, so
        // 2018-08-01 gives 2017, 7 and 0.
        builder.setSelectYear(lstDate.get(0) - 1).setSelectMonth(lstDate.get(1) - 1).setSelectDay(lstDate.get(2) - 1);

        //最大值
        builder.setMaxYear(DateUtil.getYear());
        // The upper limits come from today's date, parsed the same way as lstDate.
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();
    }

}
