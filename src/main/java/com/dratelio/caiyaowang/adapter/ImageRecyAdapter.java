/*
 * Shows a list of full image addresses in a RecyclerView, loading each into a cell with Picasso.
 * onCreateViewHolder inflates a cell, and onBindViewHolder loads the image for that position,
 * center-cropped to 111 by 74 dp with a fallback image. The list is read directly, so it must not
 * be null, and the adapter must be notified when the list changes.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 已上传的其他证件图片（完整地址），三列网格显示
 */
public class ImageRecyAdapter extends RecyclerView.Adapter<ImageRecyAdapter.viewhodler> {
    private Context context;
    private List<String> result;

    public ImageRecyAdapter(Context context, List<String> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public viewhodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the view itself, and the parent's layout
        // params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_recy, parent, false);
        return new viewhodler(view);
    }

    @Override
    public void onBindViewHolder(viewhodler holder, int position) {
        // Picasso's centerCrop needs a target size, so resize is always given along with it.
        Picasso.with(context).load(result.get(position)).centerCrop()
                .resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74))
                .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    class viewhodler extends RecyclerView.ViewHolder {
        ImageView image;

        public viewhodler(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.recy_item_img);
        }
    }
}
