/*
 * Lists the drugs of one ordinary purchase order, one row each, showing name, order sum and order
 * time. Rows are recycled through a ViewHolder kept in the view's tag. The time, stored in
 * seconds, is formatted down to the second.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.OrdinaryDetail;
import com.dratelio.caiyaowang.utils.DateUtil;

import java.util.List;

/**
 * 普通采购订单详情：每行一种药品，附订单金额和下单时间
 */
public class OrdinaryDetailAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Null before setData, which getCount reports as an empty list.
     */
    private List<OrdinaryDetail> data;

    public OrdinaryDetailAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<OrdinaryDetail> data) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ordinary_detail, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            // Tagging the holder lets a recycled row be rebound without searching its children
            // again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrdinaryDetail bean = data.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_sum.setText("订单金额：¥" + bean.getSum());
        // time 为秒
        holder.tv_time.setText("下单时间：" + DateUtil.getDateToString(bean.getTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }

    /**
     * Holds the three labels of one row, so getView reaches them by field instead of by id.
     */
    class ViewHolder {
        TextView tv_name, tv_sum, tv_time;
    }
}
