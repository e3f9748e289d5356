/*
 * Binds group-buy drugs into cells showing a thumbnail, the name and how many units have been
 * bought together. setData supplies the list, and getCount returns zero while it is null. Each
 * inflated cell's views are looked up once and kept in a ViewHolder tag, so recycled cells skip
 * the lookups.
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
import com.dratelio.caiyaowang.model.UnifiedToBuyDrug;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UnifledToBuyAdapter extends BaseAdapter {
    private Context context;
    private List<UnifiedToBuyDrug> data;

    public UnifledToBuyAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UnifiedToBuyDrug> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_unifled_to_buy, null);
            viewHolder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.view_bottom_line = convertView.findViewById(R.id.view_bottom_line);
            viewHolder.view_right_line = convertView.findViewById(R.id.view_right_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The right divider is hidden on odd positions and shown on even ones: positions 0 and 2
        // keep it, while 1 and 3 drop it. Both branches set visibility because a recycled cell
        // keeps its last setting.
        if (position % 2 != 0) {
            viewHolder.view_right_line.setVisibility(View.GONE);
        } else {
            viewHolder.view_right_line.setVisibility(View.VISIBLE);
        }

        UnifiedToBuyDrug unifiedToBuyDrug = data.get(position);
        String drugName = unifiedToBuyDrug.getName();
        // A name that StringUtil.isEmpty rejects is replaced with an empty string before display.
        if (StringUtil.isEmpty(drugName)) {
            drugName = "";
        }
        viewHolder.tv_name.setText("        " + drugName);
        // Shows the sell count inside a fixed phrase; for example, sell 12 gives 已拼12件.
        viewHolder.tv_number.setText("已拼" + unifiedToBuyDrug.getSell() + "件");
        // The thumb path is appended to a fixed host prefix, and all backslashes are removed
        // before Picasso loads it.
        String img = ("http://203.0.113.10:80" + unifiedToBuyDrug.getThumb()).replace("\\", "");


        Picasso.with(context).load(img).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.imgView);

        return convertView;
    }

    class ViewHolder {
        ImageView imgView;
        TextView tv_name;
        TextView tv_number;
        View view_bottom_line;
        View view_right_line;
    }
}
