/*
 * Shows logistics records in four columns: name, courier name, order number and address. setData
 * must supply a list before the adapter is attached, because getCount reads it without a null
 * check. Rows are recycled through a holder kept in the view tag and are striped after their text
 * is set. getItem and getItemId give null and 0 for every position.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.MsgPCLogisticsBean;

import java.util.List;

public class MsgPCLogisticsAdapter extends BaseAdapter {
    List<MsgPCLogisticsBean> list;
    Activity context;

    public MsgPCLogisticsAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<MsgPCLogisticsBean> List) {
        this.list = List;
    }


    @Override
    public int getCount() {
        // Requires a list from setData; with no list this throws NullPointerException.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        viewhodler viewhodler = null;
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_pclogistics, null);
            viewhodler = new viewhodler();
            // The holder skips tv2 and fills only tv1 and tv3 to tv5.
            viewhodler.tv1 = (TextView) view.findViewById(R.id.tv1);
            viewhodler.tv3 = (TextView) view.findViewById(R.id.tv3);
            viewhodler.tv4 = (TextView) view.findViewById(R.id.tv4);
            viewhodler.tv5 = (TextView) view.findViewById(R.id.tv5);
            view.setTag(viewhodler);
        } else {
            viewhodler = (viewhodler) view.getTag();
        }

        viewhodler.tv1.setText(list.get(i).getName());
        viewhodler.tv3.setText(list.get(i).getKdname());
        viewhodler.tv4.setText(list.get(i).getOrdernum());
        viewhodler.tv5.setText(list.get(i).getAddress());

        // Even positions take bg_msg_item and odd positions white, both set explicitly so recycled
        // rows lose their old stripe.
        if (i % 2 == 0) {
            viewhodler.tv1.setBackgroundResource(R.color.bg_msg_item);
            viewhodler.tv3.setBackgroundResource(R.color.bg_msg_item);
            viewhodler.tv4.setBackgroundResource(R.color.bg_msg_item);
            viewhodler.tv5.setBackgroundResource(R.color.bg_msg_item);

        } else {
            viewhodler.tv1.setBackgroundResource(R.color.white);
            viewhodler.tv3.setBackgroundResource(R.color.white);
            viewhodler.tv4.setBackgroundResource(R.color.white);
            viewhodler.tv5.setBackgroundResource(R.color.white);
        }
        return view;
    }

    /**
     * Only four columns are held, matching the lookups in getView.
     */
    class viewhodler {
        TextView tv1, tv3, tv4, tv5;
    }
}
