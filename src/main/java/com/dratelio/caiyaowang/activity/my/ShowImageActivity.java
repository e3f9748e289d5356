/*
 * Shows a swipeable gallery of image paths passed in the "list" extra, opening at the
 * "currentItem" extra, which defaults to 0. onCreate calls initView, then getLastIntent, then
 * loadData, because the adapter needs both the ViewPager and the list. Each page inflates
 * item_big_image, shows a position counter and loads its picture with Picasso from the URL that
 * Imagerepleace builds.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShowImageActivity extends AppCompatActivity {

    private MyTitleLayout my_title;
    private ViewPager viewpage;
    private ArrayList<String> imagelist;
    private int currentItem;
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        initView();
        getLastIntent();
        loadData();

    }

    private void loadData() {
        viewpage.setAdapter(new MyPagerAdapter(imagelist));
        // Set after the adapter so the pager can jump to the requested index among the pages it
        // now has.
        viewpage.setCurrentItem(currentItem);
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        imagelist = intent.getStringArrayListExtra("list");
         currentItem = intent.getIntExtra("currentItem",0);
    }

    private void initView() {
        my_title = findViewById(R.id.my_title);
        my_title.setTitle("详情");
        viewpage = findViewById(R.id.viewpage);
        context = ShowImageActivity.this;
    }

    private class MyPagerAdapter extends PagerAdapter {

        private ArrayList<String> list;

        public MyPagerAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(ShowImageActivity.this, R.layout.item_big_image, null);
            ImageView iv_pic = view.findViewById(R.id.iv_big_pic);
            TextView tv_show = view.findViewById(R.id.tv_show);
            // The counter is 1-based, so the third of five images reads "3/5".
            tv_show.setText((position + 1) + "/" + list.size());
            // 加载图片
            String imagepath = list.get(position);
            String path = Imagerepleace(imagepath);
            Picasso.with(ShowImageActivity.this).load(path)
                    .placeholder(R.mipmap.zanwu)
                    .error(R.mipmap.zanwu)
                    .into(iv_pic);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page the pager dropped. isViewFromObject can compare by identity because
            // instantiateItem returns the inflated view itself.
            container.removeView((View) object);
            System.gc();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Drops the first and last characters, puts the API host in front and strips backslashes. For
     * example, "\"\\/img\\/a.jpg\"" becomes the host followed by "/img/a.jpg". A path shorter than
     * two characters makes substring throw.
     */
    private String Imagerepleace(String imagepath) {
        String tt = imagepath.substring(1, imagepath.length() - 1);
        String path = "http://api.shop.example:81"+tt;
        return path.replace("\\", "");
    }
}
