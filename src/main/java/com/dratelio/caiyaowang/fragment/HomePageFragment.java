/*
 * Builds the home tab: a banner pager loaded from the server, a search entry, a scan button gated
 * by the camera permission, and a grid of module entries that each open one screen. onCreateView
 * inflates the layout, finds the views, wires the clicks and starts the banner request, in that
 * order. When more than one banner arrives, a Handler posts itself every 4 seconds to move the
 * pager one page on, and a row of dots marks the page modulo the banner count. onDestroyView stops
 * that loop and drops the view, so a late answer is ignored.
 */
package com.dratelio.caiyaowang.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.HealthFoodActivity;
import com.dratelio.caiyaowang.activity.homepage.HospitalActivity;
import com.dratelio.caiyaowang.activity.homepage.HuiminCardActivity;
import com.dratelio.caiyaowang.activity.homepage.KeepHealthActivity;
import com.dratelio.caiyaowang.activity.homepage.MGroupPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.MMarketActivity;
import com.dratelio.caiyaowang.activity.homepage.MedicalInstrumentActivity;
import com.dratelio.caiyaowang.activity.homepage.MedicineGroupActivity;
import com.dratelio.caiyaowang.activity.homepage.MessageActivity;
import com.dratelio.caiyaowang.activity.homepage.MusicHealthActivity;
import com.dratelio.caiyaowang.activity.homepage.PharmaceuticalFactoryActivity;
import com.dratelio.caiyaowang.activity.homepage.PreferentialCardActivity;
import com.dratelio.caiyaowang.activity.homepage.ProductCrowdActivity;
import com.dratelio.caiyaowang.activity.homepage.SearchActivity;
import com.dratelio.caiyaowang.adapter.HomeViewPagerAdapter;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Banner;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.scan.activity.CaptureActivity;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类别：首页（轮播图、搜索、扫一扫、各模块入口）
 */
public class HomePageFragment extends BaseFragment {
    /**
     * Sent with the permission request and checked in onRequestPermissionsResult, so the answer is
     * known to belong to the scanner.
     */
    private static final int CAMERA_REQUEST_CODE = 11003;
    /**
     * 模块入口的名称，与 moduleClasses 一一对应
     */
    private static final String[] moduleNames = {"药批", "药厂", "医院", "销售", "采购价", "产品众筹",
            "精品药妆", "健康食品", "海外易购", "医疗器械", "汇民医保卡", "澜海币", "消息盒子"};
    /**
     * Indexed by grid position, so it must keep the same order and length as moduleNames (13
     * each); a shorter array would throw when one of the extra names is tapped.
     */
    private static final Class<?>[] moduleClasses = {MedicineGroupActivity.class,
            PharmaceuticalFactoryActivity.class, HospitalActivity.class, MMarketActivity.class,
            MGroupPurchaseActivity.class, ProductCrowdActivity.class, KeepHealthActivity.class,
            HealthFoodActivity.class, MusicHealthActivity.class, MedicalInstrumentActivity.class,
            HuiminCardActivity.class, PreferentialCardActivity.class, MessageActivity.class};

    /**
     * The inflated root; onDestroyView sets it to null, and the banner callback checks that before
     * touching any view.
     */
    private View view;
    private Activity context;
    private RelativeLayout rl_search;
    private TextView tv_scan;
    private ViewPager viewPager_pic;
    private LinearLayout ll_point;
    private GridView grid_module;
    private List<Banner> vPagerList;
    /**
     * True while the autoplay loop is scheduled. It is checked before starting the loop, so a
     * second answer doesn't post a second loop, and in handleMessage, so the loop ends once it
     * turns false.
     */
    private boolean isRunning = false;
    /**
     * The pager position last selected, not a banner index; the dot shown for it is currentIndex %
     * size.
     */
    private int currentIndex;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, the
     * main thread, so handleMessage may touch the pager directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && isRunning) {
                // 轮播图自动翻到下一页，4秒一次
                viewPager_pic.setCurrentItem(currentIndex + 1, true);
                // Re-posts itself, so one message keeps the loop alive until isRunning is false or
                // onDestroyView removes message 0.
                handler.sendEmptyMessageDelayed(0, 4000);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept to build the grid adapter, the dots and the intents.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // false because the fragment manager adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_home_page, container, false);
        initView();
        bindClick();
        // Runs last because its callback fills viewPager_pic and ll_point, which initView has
        // found by then.
        loadViewPagerData();
        return view;
    }

    private void initView() {
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        tv_scan = (TextView) view.findViewById(R.id.tv_scan);
        viewPager_pic = (ViewPager) view.findViewById(R.id.viewPager_pic);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        grid_module = (GridView) view.findViewById(R.id.grid_module);
        // This ArrayAdapter constructor needs item_home_module to be a bare TextView, into which
        // each name is put.
        grid_module.setAdapter(new ArrayAdapter<>(context, R.layout.item_home_module, moduleNames));
    }

    private void bindClick() {
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        tv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 扫码需要相机权限，未授权时先申请
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Requested through the fragment so the answer comes back to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                } else {
                    startActivity(new Intent(context, CaptureActivity.class));
                }
            }
        });
        grid_module.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(context, moduleClasses[position]));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length check covers a cancelled request, which returns empty arrays; a denial simply
        // leaves the user on this page.
        if (requestCode == CAMERA_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(context, CaptureActivity.class));
        }
    }

    /**
     * 首页轮播图，type 1
     */
    private void loadViewPagerData() {
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("type", 1));
        // The 0 is the request code handed back as what; the callback doesn't read it.
        HttpManager.getInstance().get(list, "http://api.shop.example:81/api/get_banner", 0,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int what, String result, Exception e) {
                        // An empty result or a destroyed view ends here silently; e is not read.
                        if (view != null && !StringUtil.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing code, data or images key throws JSONException, which
                                // is only printed.
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("images");
                                    vPagerList = JSON.parseArray(jsonArray.toString(), Banner.class);
                                    // 多于一张时自动轮播
                                    if (vPagerList.size() > 1 && !isRunning) {
                                        isRunning = true;
                                        // The first advance comes 4000 ms later, after
                                        // displayViewPager below has set the adapter.
                                        handler.sendEmptyMessageDelayed(0, 4000);
                                    }
                                    displayViewPager(vPagerList);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void displayViewPager(List<Banner> vPagerList) {
        // With no banners, the pager and the dots keep whatever they showed before.
        if (vPagerList.size() == 0) {
            return;
        }
        // Drops the dots of an earlier call, so a reload doesn't append a second row of them.
        ll_point.removeAllViews();
        final int size = vPagerList.size();
        final ImageView[] imageViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            // 13 × 13 with a left margin of 15, all in pixels, since LayoutParams takes raw pixel
            // values.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(13, 13);
            layoutParams.setMargins(15, 0, 0, 0);
            imageViews[i] = new ImageView(context);
            imageViews[i].setBackgroundResource(i == 0 ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
            ll_point.addView(imageViews[i], layoutParams);
        }
        // 只有一张时隐藏小圆点并禁止滑动
        ll_point.setVisibility(size == 1 ? View.GONE : View.VISIBLE);
        viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so a single banner can't be swiped; with
                // more banners it returns false and the pager handles swipes.
                return size == 1;
            }
        });
        HomeViewPagerAdapter homeViewPagerAdapter = new HomeViewPagerAdapter(context, vPagerList, 1);
        viewPager_pic.setAdapter(homeViewPagerAdapter);
        viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Moves the focus by position modulo size: with 3 banners, going from page 18 to
                // page 19 moves the focus from dot 0 to dot 1.
                imageViews[currentIndex % size].setBackgroundResource(R.drawable.page_indicator_unfocused);
                imageViews[arg0 % size].setBackgroundResource(R.drawable.page_indicator_focused);
                currentIndex = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // 从中间某个是 size 整数倍的位置开始，使第一个小圆点对应第一张图
        currentIndex = 20 - (20 % size);
        // E.g. with 3 banners currentIndex = 20 - 2 = 18, and 18 % 3 = 0 selects dot 0. It is
        // assigned before setCurrentItem, so if onPageSelected fires it unfocuses and then
        // refocuses that same dot.
        viewPager_pic.setCurrentItem(currentIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the loop: the flag stops a message already being handled, removeMessages drops the
        // pending one, and the null view turns a late banner answer into a no-op.
        isRunning = false;
        handler.removeMessages(0);
        view = null;
    }
}
