/*
 * Fills a list view with after-sale reasons, one text row per entry showing its cause. The list
 * comes once through the constructor and is read directly for the count, the items and the row
 * text, so it must not be null.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.ChooseCaseBean;

import java.util.List;

/**
 * 售后申请原因列表，每行一个原因
 */
public class ChooseAdapter extends BaseAdapter {
    private Activity context;
    private List<ChooseCaseBean.DataBean> data;

    public ChooseAdapter(Activity context, List<ChooseCaseBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row, not the reason, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its text view is looked up again on every call and
        // its text overwritten.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose, null);
        }
        TextView tv_cause = (TextView) convertView.findViewById(R.id.tv_cause);
        tv_cause.setText(data.get(position).getCause());
        return convertView;
    }
}
