/*
 * Shows logistics records for other orders in five columns: name, quantity, courier name, order
 * number and address. Unlike the other message adapters, getCount reads the list directly, so
 * setData must be called before the adapter is attached to a list view. Rows are recycled with
 * their holder in the view tag. Striping is applied after the text is set.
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

public class MsgOtherLogisticsAdapter extends BaseAdapter {
    List<MsgLogisticsBean> list;
    Activity context;

    public MsgOtherLogisticsAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<MsgLogisticsBean> List) {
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
        // The five columns are looked up only when a row is first inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_otherlogistics, null);
            viewhodler = new viewhodler();
            viewhodler.tv1 = (TextView) view.findViewById(R.id.tv1);
            viewhodler.tv2 = (TextView) view.findViewById(R.id.tv2);
            viewhodler.tv3 = (TextView) view.findViewById(R.id.tv3);
            viewhodler.tv4 = (TextView) view.findViewById(R.id.tv4);
            viewhodler.tv5 = (TextView) view.findViewById(R.id.tv5);
            view.setTag(viewhodler);
        } else {
            viewhodler = (viewhodler) view.getTag();
        }

        viewhodler.tv1.setText(list.get(i).getName());
        // The quantity is turned into text by concatenation.
        viewhodler.tv2.setText(list.get(i).getBuy_num() + "");
        viewhodler.tv3.setText(list.get(i).getKdname());
        viewhodler.tv4.setText(list.get(i).getOrder_sn());
        viewhodler.tv5.setText(list.get(i).getAddress());
        // Odd rows are painted white rather than cleared, so each row ends with a solid background
        // whatever it showed before.
        if (i % 2 == 0) {
            viewhodler.tv1.setBackgroundResource(R.color.bg_msg_item);
            viewhodler.tv2.setBackgroundResource(R.color.bg_msg_item);
            viewhodler.tv3.setBackgroundResource(R.color.bg_msg_item);
            viewhodler.tv4.setBackgroundResource(R.color.bg_msg_item);
            viewhodler.tv5.setBackgroundResource(R.color.bg_msg_item);

        } else {
            viewhodler.tv1.setBackgroundResource(R.color.white);
            viewhodler.tv2.setBackgroundResource(R.color.white);
            viewhodler.tv3.setBackgroundResource(R.color.white);
            viewhodler.tv4.setBackgroundResource(R.color.white);
            viewhodler.tv5.setBackgroundResource(R.color.white);
        }
        return view;
    }

    /**
     * Holds the five text columns of one inflated row.
     */
    class viewhodler {
        TextView tv1, tv2, tv3, tv4, tv5;
    }
}
