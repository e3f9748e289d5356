/*
 * Fills a category grid in which each cell shows a category name, its stock count and a thumbnail
 * that Picasso loads from a server-relative path. The caller supplies the list through setData and
 * then refreshes the grid. On every call, getView binds from that list using the child views
 * cached in the row's tag. Cells at odd positions hide their right divider.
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

public class ClassifyGridAdapter extends BaseAdapter {
    private Context context;
    private List<ClassifyList> data;

    public ClassifyGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference and does no notify; the caller refreshes the grid afterwards.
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
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new cell view is inflated only when there is none to recycle; otherwise the holder
        // saved in its tag supplies the child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_grid, null);
            holder = new ViewHolder();
            holder.img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            holder.tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.tv_drug_number = (TextView) convertView.findViewById(R.id.tv_drug_number);
            holder.view_right_line = convertView.findViewById(R.id.view_right_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassifyList classifyList = data.get(i);
        int id = classifyList.getId();
        String name = classifyList.getName();
        int stock = classifyList.getStock();
        holder.tv_drug_name.setText(name);
        // The stock number is wrapped in a fixed label, so a stock of 12 prints as 库存12件.
        holder.tv_drug_number.setText("库存"+stock+"件");
        String url = "http://203.0.113.10:80" + classifyList.getThumb();
        // Removes every backslash from the joined URL, so a thumb of \/a.jpg ends as the prefix
        // followed by /a.jpg.
        url = url.replace("\\", "");
        Picasso.with(context).load(url).error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu).into(holder.img_drug);
        // items in the right column have no divider on their right side
        if (i%2 != 0){
            // For example, position 3 gives 3 % 2 == 1, which hides the line, while position 2
            // keeps it.
            holder.view_right_line.setVisibility(View.GONE);
        }else {
            // This branch is needed because a recycled cell may have had its line hidden at an odd
            // position.
            holder.view_right_line.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    class ViewHolder {
        ImageView img_drug;
        TextView tv_drug_name;
        TextView tv_drug_number;
        View view_right_line;
    }
}
