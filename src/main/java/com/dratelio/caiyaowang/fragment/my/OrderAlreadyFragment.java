/*
 * Shows orders of type "4" as a paged pull-to-refresh list, and reloads it when a matching
 * broadcast arrives. lazyLoad builds the views, registers the receiver and requests page 1.
 * loadData appends each page's raw rows to jsonArrays and re-parses the whole buffer into
 * orderData for the adapter. The length of the last page picks the load-more footer or the end
 * text. Pull-to-refresh, load-more and the broadcast all set currentPage and call loadData again.
 * The receiver is registered in initView and removed in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.adapter.OrderAlreadyAdapter;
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

/*
* 订单列表（类型4）
* */
public class OrderAlreadyFragment extends LazyLoadFragment implements PullToRefreshLayout.OnRefreshListener{
    private Activity context;
    private ListView listview;
    private View view;
    private MyProcessDialog dialog;
    private PullToRefreshLayout refresh_view;
    private TextView tv_over;
    private OrderAlreadyAdapter orderAlreadyAdapter;
    //刷新时间
    private String time_content="";
    private SharedPreferences sp;
    private BaseApplication application;
    /**
     * There is at most one registered instance at a time. initView swaps it and onDestroy removes
     * it.
     */
    private OrderAleradyFragmentReceiver orderAleradyFragmentReceiver;
    private IntentFilter intentFilter;
    private Handler mHandler;
    /**
     * Pages hold 20 rows. lens is the row count of the most recent page and decides whether
     * load-more may fetch again.
     */
    private int pageSize=20,lens;
    private int currentPage=1;
    /**
     * jsonArrays holds the raw rows of all pages since the last page-1 load. orderData is parsed
     * from it, so its indexes match the list rows.
     */
    private JSONArray jsonArrays=new JSONArray();
    private List<OrderProcessed> orderData;
    @Override
    protected int setContentView() {
        return R.layout.fragment_order_already;
    }

    @Override
    protected void lazyLoad() {
        view=super.getContentView();
        initView();
        bindClick();
        currentPage = 1;// 视图重建时从第一页读起
        loadData();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context=activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        dialog=new MyProcessDialog(context);
        // The dialog is dismissed at the end of every loadData response, success or not.
        dialog.show();
        listview=(ListView) view.findViewById(R.id.listview);
        refresh_view=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView=refresh_view.findViewById(R.id.loadmore_view);
        tv_over=(TextView) view.findViewById(R.id.tv_over);
        tv_over.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        // The other order fragments use the same file name, so they share one last-refresh time.
        sp=context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);
        application=(BaseApplication) BaseApplication.getInstance();
        orderAlreadyAdapter=new OrderAlreadyAdapter(context);
        //注册广播
        if(orderAleradyFragmentReceiver!=null){
            context.unregisterReceiver(orderAleradyFragmentReceiver);
        }
         orderAleradyFragmentReceiver=new OrderAleradyFragmentReceiver();
         intentFilter=new IntentFilter();
        intentFilter.addAction("com.dratelio.caiyaowang.fragment.ShareFragment.my.OrderAlreadyFragment");
        // Only broadcasts with exactly this action, sent by holders of
        // BaseApplication.BROADCAST_PERMISSION, reach the receiver.
        context.registerReceiver(orderAleradyFragmentReceiver, intentFilter, BaseApplication.BROADCAST_PERMISSION, null);
    }
    /**
     * Reloads the list when another screen broadcasts that these orders changed.
     */
    public class OrderAleradyFragmentReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getExtras().getString("name");
            // Only the extra "name" equal to "updata" triggers a reload. Any other value is
            // ignored.
            if("updata".equals(name)){
                // Going back to page 1 clears the accumulated rows, so the list shows fresh data
                // from the top.
                currentPage = 1;
                loadData();
            }
        }
    }
    //点击事件
    private void bindClick() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it=new Intent(context, DrugDetailsActivity.class);
                // position indexes orderData because that same list was handed to the adapter.
                int good_id= orderData.get(position).getGood_id();
                int type= orderData.get(position).getType();
                it.putExtra("id",good_id);
                it.putExtra("buyType",type);
                startActivity(it);
            }
        });
    }
    //获取订单数据
    private void loadData(){
        List<Parameter> list=new ArrayList<Parameter>();
        list.add(new Parameter("token",application.getToken()));
        list.add(new Parameter("page",currentPage));
        // "4" limits the request to that order type. OrderAllFragment sends an empty type to get
        // every type.
        list.add(new Parameter("type","4"));
        HttpManager.getInstance().get(list, "http://api.shop.example:81/api/order", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int what, String response, Exception exception) {
                // loaded becomes true only when a code 200 page is applied. It controls the page
                // rollback at the end.
                boolean loaded=false;
                if(!StringUtil.isEmpty(response)){
                    try {
                        JSONObject mObject=new JSONObject(response);
                        int code=mObject.getInt("code");
                        String msg=mObject.getString("msg");
                        if(code==200){//请求成功
                            JSONObject datas=mObject.getJSONObject("data");
                            JSONArray jsonArray=datas.getJSONArray("data");
                            // Page 1 starts from an empty buffer. A later page keeps the buffer
                            // and only empties the old parsed list, which the new parse replaces.
                            if(currentPage<=1){
                                jsonArrays=new JSONArray();
                                orderData=new ArrayList<OrderProcessed>();
                            }else{
                                orderData.clear();
                            }
                            // For example, if page 1 returned 20 rows and page 2 returns 7, then
                            // lens is 7 and the buffer grows from 20 to 27 rows.
                            lens=jsonArray.length();
                            for (int i=0;i<jsonArray.length();i++){
                                jsonArrays.put(jsonArray.get(i));
                            }
                            //将Json数组转换为JavaBean
                            if(jsonArrays.length()>0){
                                // The whole buffer is parsed again, not just the new page. If the
                                // buffer is empty, the list created above is kept.
                                orderData= JSON.parseArray(jsonArrays.toString(), OrderProcessed.class);
                            }
                            // A page shorter than pageSize means nothing follows it. With 7 < 20
                            // the footer hides and tv_over shows. A full page of 20 keeps the
                            // footer.
                            if(lens<pageSize){
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            }else{
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }
                            orderAlreadyAdapter.setData(orderData);
                            // The adapter receives the application object only on this path, not
                            // in the 501 branch.
                            orderAlreadyAdapter.setApplication(application);
                            listview.setAdapter(orderAlreadyAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            orderAlreadyAdapter.notifyDataSetChanged();
                            loaded=true;
                        }else if(code==501){
                            orderData=new ArrayList<OrderProcessed>();
                            jsonArrays=new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);
                            //将Json数组转换为JavaBean
                            if(jsonArrays.length()>0){
                                orderData= JSON.parseArray(jsonArrays.toString(), OrderProcessed.class);
                            }
                            orderAlreadyAdapter.setData(orderData);
                            listview.setAdapter(orderAlreadyAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            orderAlreadyAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged. The list keeps what it showed before.
                        e.printStackTrace();
                    }
                }
                // Any response that did not apply a 200 page undoes the load-more increment. For
                // example, a failure on page 2 sets the counter back to 1, so the next load-more
                // asks for page 2 again.
                if(!loaded&&currentPage>1){
                    currentPage--;
                }
                dialog.dismiss();
            }
        });
    }
    //下拉刷新
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout){
        // The label shows the previous refresh's time, because the current time is stored only
        // after it is set.
        time_content= getResources().getString(R.string.xlistview_header_last_refresh_time) +sp.getString("lastTime","");
        pullToRefreshLayout.setRefreshTime(time_content);
        // After 2000 ms, and only if the Activity is not finishing, this reloads from page 1.
        // Success is reported before the response arrives.
        new Handler(){
            @Override
            public void handleMessage(Message msg){
                if(!context.isFinishing()){
                    currentPage=1;
                    loadData();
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
        // lens comes from the latest 200 response. Before any response it is 0, so load-more
        // reports NO_MORE.
        if(lens<pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
            return;
        }
        // After 1000 ms this asks for the next page and closes the footer straight away. loadData
        // rolls the counter back if that page fails.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 千万别忘了告诉控件加载完毕了哦！
                if(!context.isFinishing()){
                    currentPage++;
                    loadData();
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in initView. If initView never ran, the receiver is
        // null and this step is skipped.
        if(orderAleradyFragmentReceiver!=null){
            context.unregisterReceiver(orderAleradyFragmentReceiver);
        }
    }
}
