/*
 * Feeds a grid of DrugSecondList entries. Each cell shows a name and a thumbnail fetched with
 * Picasso from a fixed host plus the entry's thumb path. setData stores the list by reference, and
 * a null list counts as zero cells. Entries whose id is -1 hide both views and leave a blank cell,
 * the same rule the DrugFactory adapter applies.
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
import com.dratelio.caiyaowang.model.DrugSecondList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DrugSecondAdapter extends BaseAdapter {
    private Context context;

    private List<DrugSecondList> data;

    public DrugSecondAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference; notifyDataSetChanged must follow for the grid to redraw.
     */
    public void setData(List<DrugSecondList> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (null == data) {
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is created only when a new view is inflated; recycled views hand theirs back
        // through the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_drug_second, null);
            viewHolder = new ViewHolder();
            viewHolder.img_drug = view.findViewById(R.id.img_drug);
            viewHolder.tv_drug_name = view.findViewById(R.id.tv_drug_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        DrugSecondList drugSecondList = data.get(position);
        int id = drugSecondList.getId();
        String name = drugSecondList.getName();
        viewHolder.tv_drug_name.setText(name);
        // Backslashes are removed after the host and thumb are joined, so a thumb of \/a\/b.jpg is
        // loaded as /a/b.jpg on that host.
        String url = "http://203.0.113.10:80" + drugSecondList.getThumb();
        url = url.replace("\\", "");
        // zanwu is shown while the image loads and when the load fails, including for -1 cells,
        // whose image view is hidden just after.
        Picasso.with(context).load(url).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);
        // An id of -1 marks a placeholder cell that stays blank
        if (id == -1) {
            viewHolder.tv_drug_name.setVisibility(View.GONE);
            viewHolder.img_drug.setVisibility(View.GONE);
        } else {
            // Visibility is restored on every bind because a recycled cell may have been hidden as
            // a -1 entry.
            viewHolder.tv_drug_name.setVisibility(View.VISIBLE);
            viewHolder.img_drug.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ViewHolder {
        ImageView img_drug;
        TextView tv_drug_name;
    }
}
