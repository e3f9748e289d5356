/*
 * Shows upcoming limited-quantity sale items in rows of item_purchase_at_once. Each row shows a
 * name, an image loaded with Picasso and a line giving the stock limit and the start time. The
 * image URL is a fixed host plus the item's thumb path with backslashes removed. setData stores
 * the caller's list, and rows are rebuilt from it on each getView.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.Drug;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class PurAtOnceAdapter extends BaseAdapter {
    private Context context;
    private List<Drug> data;

    public PurAtOnceAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Drug> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A missing list counts as empty.
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Only a new row is inflated; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_at_once, null);
            holder.img_drug = (ImageView) view.findViewById(R.id.img_drug);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.ll_remind_me = (LinearLayout) view.findViewById(R.id.ll_remind_me);
            holder.img_remind = (ImageView) view.findViewById(R.id.img_remind);
            holder.tv_remind = (TextView) view.findViewById(R.id.tv_remind);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        Drug drug = data.get(position);
        holder.tv_name.setText(drug.getName());
        String imgurl = drug.getThumb();
        String path = "http://203.0.113.10:80";
        imgurl = path + imgurl;
        // Backslashes are removed after joining, so an escaped thumb such as "\/img\/x.png"
        // becomes a plain path.
        imgurl=imgurl.replace("\\","");
        // The zanwu image shows while the picture loads and when loading fails.
        Picasso.with(context).load(imgurl).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);
        // begin_time is in seconds; the long multiplier keeps the millisecond value from
        // overflowing int.
        long time = drug.getBegin_time()*1000L;
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // SimpleDateFormat accepts the Long as milliseconds and prints only the hour and minute in
        // the device's default time zone.
        String format = sdf.format(time);
        holder.tv_num.setText("限量"+drug.getStock()+"件 丨 今日"+format+"开始");
        return view;
    }

    class ViewHolder {
        ImageView img_drug;
        TextView tv_name;
        TextView tv_num;
        LinearLayout ll_remind_me;
        ImageView img_remind;
        TextView tv_remind;
    }
}
