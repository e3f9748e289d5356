/*
 * Shows other orders as striped five-column rows: buyer name, goods name, goods spec, quantity and
 * amount. Rows are inflated once and reused, with their holder kept in the view tag. getCount
 * returns 0 until setData supplies a list. getItem and getItemId give null and 0 for every
 * position.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.MsgOtherBean;

import java.util.List;

public class MsgOtherAdapter extends BaseAdapter {

    Context context;
    List<MsgOtherBean> orderData;

    public void setData(List<MsgOtherBean> List) {
        this.orderData = List;
    }

    public MsgOtherAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (orderData == null) return 0;
        return orderData.size();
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
        Viewholder viewholder = null;

        // Lookups for all five columns happen only on first inflation; reused rows read the holder
        // from the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_other, null);
            viewholder = new Viewholder();
            viewholder.tv1 = (TextView) view.findViewById(R.id.tv1);
            viewholder.tv2 = (TextView) view.findViewById(R.id.tv2);
            viewholder.tv3 = (TextView) view.findViewById(R.id.tv3);
            viewholder.tv4 = (TextView) view.findViewById(R.id.tv4);
            viewholder.tv5 = (TextView) view.findViewById(R.id.tv5);
            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();
        }

        // Even positions take bg_msg_item and odd positions resource 0, which clears the
        // background; both branches run so a reused row never keeps the previous stripe.
        if (i % 2 == 0) {
            viewholder.tv1.setBackgroundResource(R.color.bg_msg_item);
            viewholder.tv2.setBackgroundResource(R.color.bg_msg_item);
            viewholder.tv3.setBackgroundResource(R.color.bg_msg_item);
            viewholder.tv4.setBackgroundResource(R.color.bg_msg_item);
            viewholder.tv5.setBackgroundResource(R.color.bg_msg_item);

        } else {
            viewholder.tv1.setBackgroundResource(0);
            viewholder.tv2.setBackgroundResource(0);
            viewholder.tv3.setBackgroundResource(0);
            viewholder.tv4.setBackgroundResource(0);
            viewholder.tv5.setBackgroundResource(0);
        }

        // The entry is fetched after striping; the two steps touch separate properties, so their
        // order does not matter.
        MsgOtherBean bean = orderData.get(i);
        viewholder.tv1.setText(bean.getName());
        viewholder.tv2.setText(bean.getGoods_name());
        viewholder.tv3.setText(bean.getGoods_spec());
        // The quantity is concatenated with an empty string to become text.
        viewholder.tv4.setText(bean.getBuy_num() + "");
        // The order amount is shown as given, prefixed with the ¥ sign.
        viewholder.tv5.setText("\u00a5" + bean.getOrder_amount());

        return view;
    }

    /**
     * Holds the five text columns of one inflated row.
     */
    class Viewholder {
        TextView tv1, tv2, tv3, tv4, tv5;
    }
}
