/*
 * Fills a list view with disease-category names, one text row per category. The data arrives
 * through setData and may be null, in which case no rows show.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.DrugClassify;

import java.util.List;

/**
 * 病症分类弹窗右侧列表，每行一个分类名
 */
public class ClassifyIllnessAdapter extends BaseAdapter {
    private Activity context;
    private List<DrugClassify> data;

    public ClassifyIllnessAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Only stores the reference. The list redraws after notifyDataSetChanged, which this method
     * does not call.
     */
    public void setData(List<DrugClassify> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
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
        // Recycled rows skip inflation; only the category name is rewritten.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_classify_illness, null);
        }
        TextView tv_catname = (TextView) convertView.findViewById(R.id.tv_catname);
        tv_catname.setText(data.get(position).getCatname());
        return convertView;
    }
}
