/*
 * Shows special-offer items in rows of item_particularly_purchase. Each row has an image loaded
 * with Glide, a name line and a remaining-stock line. setData stores the caller's list. getView
 * builds every row from the bean at its position. An item whose id is -1 is drawn as a blank cell.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.SpecialBean;

import java.util.List;

public class ParticularlyPurchaseAdapter extends BaseAdapter {
    private Context context;
    private List<SpecialBean> data;

    public ParticularlyPurchaseAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SpecialBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Before setData is called the list shows no rows.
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
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_particularly_purchase, null);
            holder.img_drug = (ImageView) view.findViewById(R.id.imgView);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) view.findViewById(R.id.tc_tv_number);
            holder.tc_tv_only = (TextView) view.findViewById(R.id.tc_tv_only);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        SpecialBean drug = data.get(position);
        String imgurl = data.get(position).getThumb();
        // The thumb is a path relative to this fixed host.
        String path = "http://203.0.113.10:80";
        imgurl = path + imgurl;
        // Strips backslashes from the joined URL, so a thumb like "\/upload\/a.jpg" yields
        // ".../upload/a.jpg".
        imgurl=imgurl.replace("\\","");
        Glide.with(context).load(imgurl).into(holder.img_drug);

        // Name, weight, weight unit and unit are joined, for example "A", 10, "g", "box" gives
        // "A10g/box".
        holder.tv_name.setText(data.get(position).getName() + data.get(position).getWeight() + data.get(position).getWeight_unit() + "/" + data.get(position).getUnit());
        holder.tv_num.setText("仅剩"+data.get(position).getStock()+data.get(position).getUnit());
        // An id of -1 marks a placeholder entry whose views are all hidden; the else branch makes
        // them visible again because a recycled row may still carry the hidden state.
        if (data.get(position).getId() == -1) {
            holder.tc_tv_only.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.GONE);
            holder.img_drug.setVisibility(View.GONE);

        } else {
            holder.tc_tv_only.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.img_drug.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Caches the row's four child views in the row tag.
     */
    class ViewHolder {
        ImageView img_drug;
        TextView tv_name;
        TextView tv_num;
        TextView tc_tv_only;
    }
}
