/*
 * Binds a list of categories to rows that show each category's name, stock count and thumbnail.
 * The list given to setData is read on every getView call. A recycled row reuses the child views
 * cached in its tag, and all three holder views are rewritten, so nothing from the row's previous
 * item stays visible.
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
import com.dratelio.caiyaowang.model.ClassifyList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClassifyListAdapter extends BaseAdapter {
    private Context context;
    private List<ClassifyList> data;

    public ClassifyListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; the caller has to refresh the list view afterwards.
     */
    public void setData(List<ClassifyList> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Valid only for 0 <= i < getCount(); with no list set, getCount is 0.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_list, null);
            holder = new ViewHolder();
            holder.img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            holder.tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.tv_drug_number = (TextView) convertView.findViewById(R.id.tv_drug_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassifyList classifyList = data.get(i);
        int id = classifyList.getId();
        String name = classifyList.getName();
        int stock = classifyList.getStock();
        holder.tv_drug_name.setText(name);
        // A stock of 0 still prints, as 库存0件.
        holder.tv_drug_number.setText("库存"+stock+"件");
        String url = "http://203.0.113.10:80" + classifyList.getThumb();
        url = url.replace("\\", "");
        // Picasso shows R.mipmap.zanwu while loading and keeps it if the load fails.
        Picasso.with(context).load(url).error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu).into(holder.img_drug);

        return convertView;
    }

    class ViewHolder {
        ImageView img_drug;
        TextView tv_drug_name;
        TextView tv_drug_number;

    }
}
