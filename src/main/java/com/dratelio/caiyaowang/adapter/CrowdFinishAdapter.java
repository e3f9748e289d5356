/*
 * Shows completed crowdfunding orders as list rows with the merchant name, order number, order
 * time and amount. The data comes through setData, and a null list gives no rows. getView inflates
 * a row once and caches its four text views in a ViewHolder stored as the view's tag. On reuse it
 * reads the holder back from the tag before filling the fields.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.utils.DateUtil;

import java.util.List;

/**
 * 众筹订单列表（已完成）：商家名、订单号、下单时间、金额
 */
public class CrowdFinishAdapter extends BaseAdapter {
    private Activity context;
    private List<PCOrderBean> data;

    public CrowdFinishAdapter(Activity context, View view) {
        this.context = context;
    }

    public void setData(List<PCOrderBean> data) {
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
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_crowd_order, null);
            viewHolder = new ViewHolder(convertView);
            // The else branch below depends on every recycled view having had its holder set here.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PCOrderBean bean = data.get(position);
        viewHolder.tv_name.setText(bean.getName());
        // The labels are written into the text itself, so the layout holds only empty text views.
        viewHolder.tv_order_number.setText("订单编号：" + bean.getOrdernum());
        // time 为秒
        viewHolder.tv_order_time.setText("下单时间：" + DateUtil.getDateToString(bean.getTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        // The amount gets a currency sign in front and is shown as getSum returns it, with no
        // formatting here.
        viewHolder.tv_sum.setText("¥" + bean.getSum());
        return convertView;
    }

    /**
     * Holds a row's four text views so that reused rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tv_name, tv_order_number, tv_order_time, tv_sum;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
            tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
            tv_sum = (TextView) view.findViewById(R.id.tv_sum);
        }
    }
}
