/*
 * Shows ongoing sale items in rows of item_purchase_now. Each row shows a name, a Picasso-loaded
 * image, the sold and remaining counts, and a sold percentage as text and as a progress bar. The
 * image URL is a fixed host plus the thumb path with backslashes removed. setData stores the
 * caller's list, and getView derives each row's figures from the bean at its position.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.Drug;
import com.dratelio.caiyaowang.widget.MagicProgressBar;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class PurNowAdapter extends BaseAdapter {
    private Context context;
    private List<Drug> list;

    public PurNowAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Drug> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // With no list set the adapter reports no rows.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;
        View view = null;
        // New rows are inflated and their views cached; recycled rows take the holder from their
        // tag.
        if (convertView == null) {
            holder = new MyViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_now, null);
            holder.img_drug = (ImageView) view.findViewById(R.id.img_drug);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.btn_purchase = (TextView) view.findViewById(R.id.btn_purchase);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_percentage = (TextView) view.findViewById(R.id.tv_percentage);
            holder.progress_bar = (MagicProgressBar) view.findViewById(R.id.progress_bar);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
            view = convertView;
        }
        Drug drug = list.get(position);
        holder.tv_name.setText(drug.getName());
        String imgurl = drug.getThumb();
        String path = "http://203.0.113.10:80";
        imgurl = path + imgurl;
        imgurl=imgurl.replace("\\","");
        Picasso.with(context).load(imgurl).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);
        holder.tv_num.setText("已抢购" + drug.getSell() + "盒，还剩" + drug.getStock()+"盒");
        // The total is sold plus remaining, so the fraction covers the whole batch.
        int total = drug.getSell() + drug.getStock();
        // Casting before dividing keeps the fraction, so 30 sold and 70 left give 0.3 instead of
        // integer 0; with both at zero, float division gives NaN rather than throwing.
        float percentage = (float) drug.getSell() / total;
        DecimalFormat df = new DecimalFormat("0.00");
        // The fraction is scaled to a percent with two decimals, so 0.3 shows "30.00%".
        String percent = df.format(100 * percentage);
        holder.tv_percentage.setText(percent + "%");
        // The progress bar receives the raw 0 to 1 fraction, not the percent.
        holder.progress_bar.setPercent(percentage);
        return view;
    }

    class MyViewHolder {
        ImageView img_drug;
        TextView tv_name;
        TextView btn_purchase;
        TextView tv_num;
        TextView tv_percentage;
        MagicProgressBar progress_bar;
    }
}
