/*
 * Shows search results (B_searchBean) as a two-column grid of cells, each with a thumbnail, a name
 * and the remaining stock. The list is passed once in the constructor and held by reference, and a
 * null list yields zero cells. Images are loaded with Glide from a fixed host plus the item's
 * thumb path. A right-hand divider is drawn only for cells at even positions.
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
import com.dratelio.caiyaowang.model.B_searchBean;

import java.util.List;

public class DrugAdapter extends BaseAdapter {

    private Context context;
    private List<B_searchBean> list;


    public DrugAdapter(Context context, List<B_searchBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }


    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MyViewHolder holder;
        // A new cell stores its four child views in a MyViewHolder tag, so recycled cells skip the
        // findViewById lookups.
        if (view == null) {
            holder = new MyViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_drug, null);
            holder.img_drug = view.findViewById(R.id.img_drug);
            holder.tv_drug_name = view.findViewById(R.id.tv_drug_name);
            holder.tv_drug_number = view.findViewById(R.id.tv_drug_number);
            holder.view_right_line = view.findViewById(R.id.view_right_line);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        // Backslashes are removed after the join, so an escaped thumb such as \/img\/x.png is
        // loaded as /img/x.png.
        String url = "http://203.0.113.10:80" + list.get(position).getThumb();
        url = url.replace("\\", "");
        Glide.with(context).load(url).into(holder.img_drug);
        holder.tv_drug_name.setText(list.get(position).getName());
        // The stock value is placed between the two literal parts unchanged, e.g. a stock of 3
        // shows 仅剩3盒.
        holder.tv_drug_number.setText("仅剩" + list.get(position).getStock() + "盒");

        // Only cells in the left column draw the divider on their right
        if (position % 2 != 0) {
            holder.view_right_line.setVisibility(View.GONE);
        } else {
            // Positions 0, 2, 4 show the line and 1, 3 hide it. It is set explicitly because a
            // recycled view may come from an odd position where the line was hidden.
            holder.view_right_line.setVisibility(View.VISIBLE);
        }

        return view;
    }


    class MyViewHolder {
        ImageView img_drug;
        TextView tv_drug_name;
        TextView tv_drug_number;
        View view_right_line;
    }
}
