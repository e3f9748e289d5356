/*
 * Sets up a pull-to-refresh screen for after-sale orders, but no request loads data into it.
 * onCreateView inflates the layout and wires the refresh widget, and the adapter is created but
 * never set on the list. The refresh and load-more callbacks only move the currentPage counter and
 * close the widget's spinner or footer after a delay. The time of the last refresh is kept in the
 * "lastRefreshTime" preference file under the key "lastTime".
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
import android.widget.ListView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.OrderAfterSaleAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.model.AfterSaleBean;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import java.util.List;

import org.json.JSONArray;

/*
* 订单售后
* */
public class OrderAfterSaleFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    private Activity context;
    private ListView listview;
    private View view;
    private MyProcessDialog dialog;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private OrderAfterSaleAdapter orderAfterSaleAdapter;
    //刷新时间
    private String time_content="";
    private SharedPreferences sp;
    private BaseApplication application;
    private Handler mHandler;
    /**
     * lens is never assigned in this class, so it stays 0, and with pageSize at 20 onLoadMore
     * always answers NO_MORE.
     */
    private int pageSize=20,lens;
    private int currentPage=1;
    private JSONArray jsonArrays=new JSONArray();
    private List<AfterSaleBean> orderData;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_order_after_sale,container,false);
        initView();
        bindClick();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity is kept for the dialog, the preferences and the isFinishing checks inside
        // the delayed callbacks.
        context=activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        dialog=new MyProcessDialog(context);
        listview=(ListView) view.findViewById(R.id.listview);
        refresh_view=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        // Gives the widget the load-more footer view from its own layout.
        refresh_view.loadmoreView=refresh_view.findViewById(R.id.loadmore_view);
        tv_over=(TextView) view.findViewById(R.id.tv_over);
        // The end-of-list text starts out visible.
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();

        // The other order fragments use the same file name, so they share one last-refresh time.
        sp=context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);

        application=(BaseApplication) BaseApplication.getInstance();
        orderAfterSaleAdapter=new OrderAfterSaleAdapter(context);
    }
    //下拉刷新
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout){
        // The label shows the time stored by the previous refresh, because the new time is written
        // only further down. Before the first refresh the stored value is empty.
        time_content= getResources().getString(R.string.xlistview_header_last_refresh_time) +sp.getString("lastTime","");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2000 ms, and only if the Activity is not finishing, this goes back to page 1 and
        // reports success to the widget. No data is fetched.
        new Handler(){
            @Override
            public void handleMessage(Message msg){
                if(!context.isFinishing()){
                    currentPage=1;
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
        String lastTime=DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("lastTime", lastTime);
        editor.commit();
    }
    //加载更多
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout){
        if(lens<pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            return;
        }
        // After 1000 ms the counter moves on and the footer closes. No request is made.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 千万别忘了告诉控件加载完毕了哦！
                if(!context.isFinishing()){
                    currentPage++;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }, 1000);
    }
    //点击事件
    private void bindClick() {

    }
}
