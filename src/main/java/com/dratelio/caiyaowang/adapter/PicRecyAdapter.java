/*
 * A RecyclerView adapter for a picture grid. Each string in result is either an image source
 * loaded with Glide or the marker "a", which draws the add-picture icon. The list is the caller's
 * own, so the caller adds or removes entries and then notifies the adapter. The number of cells is
 * capped at num. Taps pass the cell position to the listener, which must be set before any cell is
 * clicked.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dratelio.caiyaowang.R;

import java.util.List;

public class PicRecyAdapter extends RecyclerView.Adapter<PicRecyAdapter.viewhodler> {
    private OnItemClickListener onRecyclerViewItemClickListener;
    Context context;
    List<String> result;
    /**
     * An entry equal to this marker is drawn as the add button rather than loaded as an image.
     */
    String Image_TAG = "a";
    /**
     * Upper bound on the number of cells shown.
     */
    int num;

    public PicRecyAdapter(Context context, List<String> result, int num) {
        this.context = context;
        this.result = result;
        this.num = num;
    }

    public void setOnRecyclerViewItemClickListener(OnItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    @Override
    public viewhodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pic_recy_item, parent, false);
        return new viewhodler(view);
    }

    @Override
    public void onBindViewHolder(viewhodler holder, final int position) {
        // Any other string is handed to Glide as the image source.
        if (!result.get(position).equals(Image_TAG)) {
            Glide.with(context).load(result.get(position)).into(holder.image);

        } else if (result.get(position).equals(Image_TAG)) {
            if (position == num) {
                result.remove("a");
            }
            Glide.with(context).load(R.mipmap.image_pic_add).into(holder.image);

        }

        // The listener is set again on every bind, so the captured position matches the cell's
        // current content.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecyclerViewItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With 5 entries and num 3 only 3 cells appear, so entries past num, including a trailing
        // marker, are not shown.
        return Math.min(result.size(), num);
    }

    class viewhodler extends RecyclerView.ViewHolder {
        ImageView image;

        public viewhodler(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.recy_item_img);
        }
    }


    public interface OnItemClickListener {
        void onClick(int position);
    }
}
