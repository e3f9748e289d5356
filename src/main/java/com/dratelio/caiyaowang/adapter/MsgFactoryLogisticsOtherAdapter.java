/*
 * Shows a manufacturer's other-order shipments as a five-column table: drug name, quantity,
 * courier, order number and address. setData accepts a list of any MsgLogisticsBean subtype, and
 * null means no rows. Each row's cells are cached as a TextView array in the view's tag and filled
 * again on reuse.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.MsgLogisticsBean;

import java.util.List;

/**
 * 厂家其它订单物流表格：药名、数量、快递公司、订单号、地址，偶数行底色区分
 */
public class MsgFactoryLogisticsOtherAdapter extends BaseAdapter {
    private Activity context;
    private List<? extends MsgLogisticsBean> list;

    public MsgFactoryLogisticsOtherAdapter(Activity context, View view) {
        this.context = context;
    }

    public void setData(List<? extends MsgLogisticsBean> list) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView[] cells;
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_otherlogistics, null);
            // Indices 0 to 4 map to tv1 to tv5 and are filled in that order below.
            cells = new TextView[]{(TextView) view.findViewById(R.id.tv1), (TextView) view.findViewById(R.id.tv2),
                    (TextView) view.findViewById(R.id.tv3), (TextView) view.findViewById(R.id.tv4),
                    (TextView) view.findViewById(R.id.tv5)};
            view.setTag(cells);
        } else {
            cells = (TextView[]) view.getTag();
        }
        MsgLogisticsBean bean = list.get(i);
        cells[0].setText(bean.getName());
        // The quantity is turned into text by string concatenation.
        cells[1].setText(bean.getBuy_num() + "");
        cells[2].setText(bean.getKdname());
        cells[3].setText(bean.getOrder_sn());
        cells[4].setText(bean.getAddress());
        // The colour is set on each cell, not the row, and reset on every bind so a recycled row
        // keeps no stale shade. Position 2 gets bg_msg_item; position 3 gets white.
        for (TextView cell : cells) {
            cell.setBackgroundResource(i % 2 == 0 ? R.color.bg_msg_item : R.color.white);
        }
        return view;
    }
}
