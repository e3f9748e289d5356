/*
 * Builds each carousel page as a new ImageView loaded with Picasso. instantiateItem adds the view
 * to the container and destroyItem removes it. The view itself is the page key, and
 * isViewFromObject compares it by identity. The banner list must not be empty, because every page
 * index is reduced modulo its size.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.webview.CarouselDetailsActivity;
import com.dratelio.caiyaowang.model.Banner;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 轮播图适配器。页数为 Integer.MAX_VALUE，第 position 页显示第 position % size 张图，
 * 可以一直向后翻。type 为 1 时点击图片打开轮播详情（活动详情），为 0 时只显示图片。
 */
public class HomeViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Banner> data;
    private int type;

    public HomeViewPagerAdapter(Context context, List<Banner> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, page 7 shows banner 1 (7 % 3). An empty list would throw here on the
        // modulo by zero.
        final Banner banner = data.get(position % data.size());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Backslashes are removed from the path before loading. The same placeholder shows while
        // loading and on error.
        Picasso.with(context).load(banner.getPath().replace("\\", "")).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(imageView);
        if (type == 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CarouselDetailsActivity.class);
                    // The detail screen receives the banner's type, id and url.
                    intent.putExtra("type", banner.getType());
                    intent.putExtra("id", banner.getId());
                    intent.putExtra("url", banner.getUrl());
                    context.startActivity(intent);
                }
            });
        }
        // The page must be in the container before it is returned, or the pager has nothing to
        // show.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
