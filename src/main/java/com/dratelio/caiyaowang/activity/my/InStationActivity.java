/*
 * Shows a list of 99 placeholder entries with an index bar, section titles and dividers. onCreate
 * finds the views and builds the list. It then passes the same mDatas list to the IndexBar, the
 * StationAdapter and the TitleItemDecoration, so all three read one data source.
 */
package com.dratelio.caiyaowang.activity.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.StationAdapter;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.model.CityBean;
import com.dratelio.caiyaowang.widget.DividerItemDecoration;
import com.dratelio.caiyaowang.widget.IndexBar;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.TitleItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class InStationActivity extends BaseActivity {
    MyTitleLayout title;
    IndexBar indexBar;
    RecyclerView recy_friend;
    private TitleItemDecoration mDecoration;
    private List<CityBean> mDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_station);
        // Views must be found and the data built before the lines below use title, indexBar,
        // recy_friend and mDatas.
        intiView();
        intidata();
        title.setTitle("站内好友");
        indexBar.setmSourceDatas(mDatas);
        StationAdapter adapter = new StationAdapter(this,mDatas);
        recy_friend.addItemDecoration(mDecoration = new TitleItemDecoration(this,mDatas));
        recy_friend.addItemDecoration(new DividerItemDecoration(this,  1));
        recy_friend.setLayoutManager(new LinearLayoutManager(this));

        recy_friend.setAdapter(adapter);



    }

    private void intidata() {
        mDatas = new ArrayList<CityBean>();
        // i runs from 0 to 98, giving 99 entries named "测试数据0" to "测试数据98".
        for (int i = 0 ;i<99;i++){
            CityBean cityBean = new CityBean();
            cityBean.setCity("测试数据"+ i);
            mDatas.add(cityBean);
        }
    }

    private void intiView() {
        title=(MyTitleLayout) findViewById(R.id.title);
        recy_friend=(RecyclerView) findViewById(R.id.recy_friend);
        indexBar=(IndexBar) findViewById(R.id.indexBar);



    }
}
