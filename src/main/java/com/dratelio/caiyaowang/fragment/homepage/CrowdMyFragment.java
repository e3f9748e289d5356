/*
 * Shows a paged order list loaded with a POST of token, page and type "1". The first page loads
 * when the view is created, pull-to-refresh reloads page 1 after 2 s, and load-more fetches the
 * next page after 1 s when the previous page was full. Every successful page is appended to
 * jsonArrays, and the full accumulated array is re-parsed into orderData and bound to
 * crowdMyAdapter. lens, compared with pageSize, chooses between the load-more footer and tv_over1.
 * A failed load of a page above 1 decrements currentPage.
 */
package com.dratelio.caiyaowang.fragment.homepage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.CrowdMyAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.PCOrderBean;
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

public class CrowdMyFragment extends BaseFragment implements
        PullToRefreshLayout.OnRefreshListener {
    private View view;
    private ListView listview1;
    private TextView tv_over1;
    private PullToRefreshLayout refresh_view1;
    private LinearLayout frag_pro;
    private CrowdMyAdapter crowdMyAdapter;
    /**
     * Holds beans for every page loaded so far, since each response re-parses the whole
     * jsonArrays.
     */
    private List<PCOrderBean> orderData;//定义order集合
    private Handler mHandler;
    private MyProcessDialog dialog;
    private SharedPreferences sp;
    private String time_content = "";
    private BaseApplication application;
    /**
     * Used only as the full-page threshold against lens; the request does not include it.
     */
    private int pageSize = 20;
    /**
     * Size of the latest code-200 page. Its initial 0 makes an early load-more report NO_MORE.
     */
    private int lens;
    private int currentPage = 1;//当前页
    /**
     * Raw order objects from every loaded page; reset on page-1 responses and when the server
     * answers 501.
     */
    private JSONArray jsonArrays=new JSONArray();//接收从服务器端的jsonArry数据
    private Activity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_crowd_my, container, false);
        initView();
        // A recreated view starts empty, so the page counter goes back to 1 and the response
        // resets the accumulation.
        currentPage = 1;// 视图重建时从第一页读起
        loadData();
        bindClick();
        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        // loadData dismisses this dialog at the end of every response.
        dialog = new MyProcessDialog(context);
        listview1 = (ListView) view.findViewById(R.id.listview1);
        frag_pro = (LinearLayout) view.findViewById(R.id.frag_pro);
        refresh_view1 = (PullToRefreshLayout) view.findViewById(R.id.refresh_view1);
        refresh_view1.setOnRefreshListener(this);
        // Assigned so the response handler can show or hide the load-more footer.
        refresh_view1.loadmoreView = refresh_view1.findViewById(R.id.loadmore_view);
        tv_over1 = (TextView) view.findViewById(R.id.tv_over1);
        // Shown until a page with at least pageSize items arrives.
        tv_over1.setVisibility(View.VISIBLE);

        mHandler = new Handler();
        // Stores the last refresh time under "lastTime" for the refresh header.
        sp = context.getSharedPreferences("lastRefreshTime", context.MODE_PRIVATE);
        application= (BaseApplication) BaseApplication.getInstance();
        crowdMyAdapter=new CrowdMyAdapter(context,frag_pro);
    }

    private void bindClick() {
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    //load data
    private void loadData() {
        // The request parameters are the token, the current page number and type "1".
        List<Parameter> parameters=new ArrayList<Parameter>();
        Parameter tokenP = new Parameter("token",application.getToken());
        Parameter pageP = new Parameter("page",currentPage);
        Parameter statusP=new Parameter("type","1");
        parameters.add(tokenP);
        parameters.add(pageP);
        parameters.add(statusP);
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/order/commonlist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int tag, String result, Exception e) {
                // Decides whether a failed page-above-1 request rolls currentPage back.
                boolean loaded=false;
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int code=jsonObject.getInt("code");
                        // A missing "msg" makes getString throw, which sends the response to the
                        // catch block.
                        jsonObject.getString("msg");
                        if (code==200) {
                            // Set before the data array is read, so a JSONException later in this
                            // branch still counts as loaded and currentPage is not rolled back.
                            loaded=true;
                            JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("data");
                            // A page-1 response starts a new accumulation. Later pages only clear
                            // orderData, which is rebuilt from all of jsonArrays below.
                            if(currentPage<=1){
                                jsonArrays=new JSONArray();
                                orderData=new ArrayList<>();
                            }else{
                                orderData.clear();
                            }
                            //当订单集合小于每页显示数量时，说明没有更多订单数据
                            lens=jsonArray.length();
                            for (int i = 0; i <jsonArray.length() ; i++) {
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // Example: pages 1 to 3 returned 20, 20 and 5 items, so the parse
                            // yields 45 beans.
                            if(jsonArrays.length()>0){
                                //把从服务器接收的jsonarray转换成我想要的arraylist集合
                                orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
                            }

                            // lens 5 against pageSize 20 hides the footer and shows tv_over1. A
                            // full page of 20 does the reverse.
                            if(lens<pageSize){//当订单数据不足一页时，禁用刷新中下拉
                                refresh_view1.loadmoreView.setVisibility(View.GONE);
                                tv_over1.setVisibility(View.VISIBLE);
                            }else {
                                refresh_view1.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over1.setVisibility(View.GONE);
                            }
                            //向Adapter中设置数据
                            crowdMyAdapter.setData(orderData);
                            // Rebinding the adapter on each response puts the latest orderData in
                            // the list.
                            listview1.setAdapter(crowdMyAdapter);
                            //设置listview的高度
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            // The height is fixed from the rows first, then the adapter is
                            // notified, as the row count changes per page.
                            crowdMyAdapter.notifyDataSetChanged();

                        }else if (code==501){//说明没有订单
                            // Code 501 empties both collections, so the adapter receives an empty
                            // list and the parse below is skipped. loaded stays false.
                            orderData=new ArrayList<>();
                            jsonArrays=new JSONArray();
                            refresh_view1.loadmoreView.setVisibility(View.GONE);
                            tv_over1.setVisibility(View.VISIBLE);
                            if(jsonArrays.length()>0){
                                //把从服务器接收的jsonarray转换成我想要的arraylist集合
                                orderData = JSON.parseArray(jsonArrays.toString(), PCOrderBean.class);
                            }

                            //向Adapter中设置数据
                            crowdMyAdapter.setData(orderData);
                            listview1.setAdapter(crowdMyAdapter);
                            //设置listview的高度
                            ListViewUtils.setListViewHeightBasedOnChildren(listview1);
                            crowdMyAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e1) {
                        // Only logged. Whether currentPage rolls back depends on whether loaded
                        // was already set.
                        e1.printStackTrace();
                    }

                }
                // Example: currentPage 4 with no successful load goes back to 3, so the next
                // load-more retries page 4.
                if(!loaded&&currentPage>1){
                    currentPage--;
                }
                // Runs on every path, including an empty result.
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Shows the time saved by the previous pull, since the new time is stored only at the end
        // of this method.
        time_content=getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime","");
        pullToRefreshLayout.setRefreshTime(time_content);
        // Fires once after 2000 ms on this thread's looper. It reloads page 1 unless the activity
        // is finishing, and marks the refresh finished as soon as the request is sent.
        new Handler(){
            public void handleMessage(Message msg) {
                if(!context.isFinishing()){
                    currentPage=1;
                    loadData();
                    // 千万别忘了告诉控件刷新完毕了
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            };
        }.sendEmptyMessageDelayed(0, 2000);
        // Recorded now so the next pull displays it as the last refresh time.
        String time= DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor = sp.edit();// 获取编辑器
        editor.putString("lastTime", time);
        editor.commit();// 提交修改
    }
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // A last page shorter than pageSize ends paging with NO_MORE and no request.
        if(lens<pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else {
            // 下拉加载操作
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!context.isFinishing()){
                        currentPage++;
                        loadData();
                        // 千万别忘了告诉控件加载完毕了
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }
    }
}
