/*
 * Shows a paged list of drugs in a timed sale fetched over HTTP, with a countdown to the sale's
 * end and a rotating announcement strip. onCreateView builds the views, then loadData requests
 * page currentPage and loadAnnouncement requests the announcements. Pull-to-refresh resets
 * currentPage to 1 and reloads after 2 s, while load-more increments it and reloads after 1 s.
 * Fetched items pile up in jsonArrays, which is re-parsed whole into drugData on every load. The
 * countdown starts only on the first successful load and ticks through handler once a second until
 * onDestroy removes it.
 */
package com.dratelio.caiyaowang.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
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
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.GroupPurchasingActivity;
import com.dratelio.caiyaowang.adapter.AnnouncementViewPagerAdapter;
import com.dratelio.caiyaowang.adapter.PurNowAdapter;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Announcement;
import com.dratelio.caiyaowang.model.Drug;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ListViewUtils;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;
import com.dratelio.caiyaowang.widget.TextViewAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseNowFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    /**
     * Set in onAttach, which must run before onCreateView because initView builds the dialog,
     * preferences and adapter from it; the delayed refresh and load-more callbacks also check it
     * for isFinishing.
     */
    private Activity context;
    private View view;
    private SharedPreferences sp;
    private String time_content="";
    private TextView tv_begin_time;
    private LinearLayout ll_top;
    /**
     * A page shorter than pageSize is treated as the last one, both in loadData's footer logic and
     * in onLoadMore.
     */
    private int pageSize=20;
    private PullToRefreshLayout refresh_view;
    /**
     * Starts at 1, is incremented by onLoadMore before a request and is stepped back by loadData
     * when that request does not succeed, so a failed load-more asks for the same page next time.
     */
    private int currentPage=1;
    private MyProcessDialog dialog;
    private PurNowAdapter purNowAdapter;
    private Handler mHandler;
    private List<Drug> drugData;
    /**
     * Holds every item received since the last page-1 load; drugData is always rebuilt from the
     * whole of it, not from the latest page alone.
     */
    private JSONArray jsonArrays=new JSONArray();
    private List<Announcement> announcementArrayList;
    private AnnouncementViewPagerAdapter announcementViewPagerAdapter;
    private ListView listview;
    private TextViewAd tv_announcement;//公告
    /**
     * Nothing here sets this to false, so disableScroll always takes the focus branch.
     */
    private boolean isFirst=true;
    private TextView tv_hour;
    private TextView tv_minute;
    private TextView tv_second;

    private int recLen=0;
    /**
     * Lets countDown start only once, so later refreshes and pages do not reset timeRemaining from
     * a new etime.
     */
    private boolean isFirstLoadData=true;
    /**
     * Size of the most recent page; while it is 0 or below pageSize, onLoadMore reports NO_MORE
     * without sending a request.
     */
    private int lens;
    /**
     * Seconds left until the sale ends, decremented by runnable.
     */
    private long timeRemaining;
    private TextView tv_over;
    private int currentIndexAn=0;
    private boolean isRunningAn=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_purchase_now, container, false);

        // initView must run first because the other steps use its views, and the dialog it shows
        // is dismissed by loadData's callback.
        initView();
        disableScroll();
        bindClick();
        loadData();
        loadAnnouncement();
        return view;
    }

    private void initView() {
        dialog=new MyProcessDialog(context);
        dialog.show();
        tv_announcement= (TextViewAd) view.findViewById(R.id.tv_announcement);
        tv_begin_time= (TextView) view.findViewById(R.id.tv_begin_time);
        tv_hour= (TextView) view.findViewById(R.id.tv_hour);
        tv_minute= (TextView) view.findViewById(R.id.tv_minute);
        tv_second= (TextView) view.findViewById(R.id.tv_second);
        listview= (ListView) view.findViewById(R.id.listview);
        ll_top= (LinearLayout) view.findViewById(R.id.ll_top);
        refresh_view = (PullToRefreshLayout)view. findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.loadmoreView=refresh_view.findViewById(R.id.loadmore_view);
        tv_over=(TextView)view. findViewById(R.id.tv_over);
        // The "over" footer starts visible and is hidden only once a full page arrives.
        tv_over.setVisibility(View.VISIBLE);
        mHandler=new Handler();
        // This preferences file stores the last refresh time under the key "lastTime", which
        // onRefresh reads and then overwrites.
        sp=context.getSharedPreferences("lastRefreshTime",Context.MODE_PRIVATE);
        purNowAdapter=new PurNowAdapter(context);

    }

    private void bindClick() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes drugData directly, and the sale type is passed on through
                // GroupPurchasingActivity.buyType.
                startActivity(new Intent(context,DrugDetailsActivity.class).putExtra("id",drugData.get(position).getId()).putExtra("buyType", GroupPurchasingActivity.buyType));
            }
        });
        tv_announcement.setOnClickLitener(new TextViewAd.onClickLitener() {
            @Override
            public void onClick(int currentPosition) {
            }
        });
    }

    /**
     * Giving focus to the top container makes it the focused view when the screen opens, rather
     * than the list below it.
     */
    private void disableScroll() {
        if(isFirst){
            ll_top.setFocusable(true);
            ll_top.setFocusableInTouchMode(true);
            ll_top.requestFocus();
        }
    }

    private void loadData() {
        ArrayList<Parameter> parameterList=new ArrayList<>();
        parameterList.add(new Parameter("page", currentPage));

        // The page number is the only parameter sent; request code 0 is not used by the callback.
        HttpManager.getInstance().get(parameterList, "http://api.pharmacy.example:81/api/kill", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception ex) {
                // Set only when the server returns code 200; without it, an empty body, another
                // code or a parse failure steps currentPage back below.
                boolean loaded=false;
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code=jsonObject.getInt("code");
                        String msg=jsonObject.getString("msg");
                        if(code==200){
                            loaded=true;
                            JSONObject jsonObject2=jsonObject.getJSONObject("data");
                            JSONArray jsonArray=jsonObject2.getJSONArray("list");

                            // A page-1 load starts a new accumulator, while later pages append to
                            // the items already in jsonArrays.
                            if(currentPage<=1){
                                jsonArrays=new JSONArray();
                                drugData=new ArrayList<Drug>();
                            }else{
                                drugData.clear();
                            }
                            lens=jsonArray.length();
                            for(int i=0;i<jsonArray.length();i++){
                                jsonArrays.put(jsonArray.get(i));
                            }
                            // Example: page 1 returns 20 items and page 2 returns 5, so jsonArrays
                            // holds 25 and drugData is parsed with 25; lens is 5, below 20, so
                            // load-more is hidden and tv_over is shown.
                            if(jsonArrays.length()>0){
                                drugData= JSON.parseArray(jsonArrays.toString(),Drug.class);
                            }

                            if(lens<pageSize){
                                refresh_view.loadmoreView.setVisibility(View.GONE);
                                tv_over.setVisibility(View.VISIBLE);
                            }else{
                                refresh_view.loadmoreView.setVisibility(View.VISIBLE);
                                tv_over.setVisibility(View.GONE);
                            }

                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                            // stime arrives in seconds and is multiplied by 1000 because Date
                            // takes milliseconds; it is shown as HH:mm in the device's time zone.
                            long begintime=jsonObject2.getLong("stime");
                            begintime=begintime*1000;
                            Date date = new Date(begintime);
                        String  sDateTime = formatter.format(date);
                            tv_begin_time.setText(sDateTime+"正在疯抢");

                            //调用计时业务代码

                            if(isFirstLoadData){//只计算开始的时间间隔的值
                                // etime is in seconds and is handed unchanged to countDown, which
                                // compares it with the current time in seconds.
                                long endTime= jsonObject2.getLong("etime");
                                countDown(endTime);
                            }
                            isFirstLoadData=false;

                            purNowAdapter.setData(drugData);
                            // The adapter is set again on every load, and the list is then resized
                            // to fit its rows so every item shows.
                            listview.setAdapter(purNowAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            purNowAdapter.notifyDataSetChanged();
                        }else if(code==501){//结束
                            drugData=new ArrayList<Drug>();
                            jsonArrays=new JSONArray();
                            refresh_view.loadmoreView.setVisibility(View.GONE);
                            tv_over.setVisibility(View.VISIBLE);

                            if(jsonArrays.length()>0){
                                drugData= JSON.parseArray(jsonArrays.toString(),Drug.class);
                            }

                            purNowAdapter.setData(drugData);
                            listview.setAdapter(purNowAdapter);
                            ListViewUtils.setListViewHeightBasedOnChildren(listview);
                            purNowAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(currentPage>1){
                            currentPage--;
                        }
                    }
                }
                if(!loaded&&currentPage>1){
                    currentPage--;
                }
                dialog.dismiss();
            }


        });

    }

    /**
     * Example: if etime is the current epoch second plus 3600, timeRemaining becomes 3600, and the
     * first tick after one second shows 3599.
     */
    private void countDown(final long endTime){
        final long current_time=System.currentTimeMillis();

        timeRemaining=(endTime-current_time/1000);
        handler.postDelayed(runnable,1000);
    }
    Handler handler=new Handler();
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // The value is clamped at 0, so the timer shows zeros instead of negative numbers when
            // etime is already past.
            timeRemaining--;
            if(timeRemaining<0){
                timeRemaining=0;
            }
            String str=DateFormatUtils.change(timeRemaining);
            // Indexing assumes DateFormatUtils.change returns three colon-separated parts for
            // hour, minute and second.
            String[] split=str.split(":");
            String hour=split[0];
            String minute=split[1];
            String second=split[2];
            tv_hour.setText(hour+"");
            tv_minute.setText(minute+"");
            tv_second.setText(second+"");

            // Reposts itself every second until the time reaches zero; onDestroy() also removes
            // it.
            if(timeRemaining>0){
                handler.postDelayed(this,1000);
            }

        }
    };



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The label shows the time saved by the previous refresh; this refresh's time is stored
        // below, after the reload has been scheduled.
        time_content = getResources().getString(R.string.xlistview_header_last_refresh_time)+sp.getString("lastTime", "");
        pullToRefreshLayout.setRefreshTime(time_content);
        // The reload runs 2 s later and is skipped if the activity is finishing; refreshFinish is
        // signalled as soon as the request is sent, not when its response arrives.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if(!context.isFinishing()){
                    currentPage=1;
                    loadData   ();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            }

        }.sendEmptyMessageDelayed(0, 2000);

        //保存刷新时间
        String time= DateFormatUtils.getCurrentTimeTwo();
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("lastTime",time);
        editor.commit();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // No request is made when the last page was short, including before any data has loaded.
        if(lens<pageSize){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.NO_MORE);
        }else{
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!context.isFinishing()){
                        // Incremented before loadData so the request asks for the next page, and
                        // loadMoreFinish reports success without waiting for the response.
                        currentPage++;
                        loadData   ();

                        if(purNowAdapter!=null){
                            purNowAdapter.notifyDataSetChanged();
                        }

                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }, 1000);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadAnnouncement() {
        List<Parameter> list=new ArrayList<>();
        // Announcements are requested by POST with type 2, and the data array is parsed into
        // Announcement objects that feed tv_announcement.
        list.add(new Parameter("type", 2));
        HttpManager.getInstance().post(list, "http://api.pharmacy.example:81/api/get_article", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception ex) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            announcementArrayList = JSON.parseArray(jsonArray.toString(), Announcement.class);
                            tv_announcement.setStrings(announcementArrayList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown from reposting itself and touching views after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);
        handler.removeCallbacksAndMessages(handler);
    }
}
