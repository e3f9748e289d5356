/*
 * Shows member rebates as a three-column table: nickname, order amount and rebate amount. setData
 * supplies the list, and null gives no rows. Each row's three text views are held in a Viewholder
 * stored as the view's tag and reused on recycle. Every bind resets all three backgrounds, so even
 * positions get bg_msg_item and odd ones white.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.MsgFactoryVip;

import java.util.List;

/**
 * 会员返利表格：会员昵称、订单金额、返利金额，偶数行底色区分
 */
public class MsgFactoryVipAdapter extends BaseAdapter {
    private Activity context;
    private List<MsgFactoryVip> data;

    public MsgFactoryVipAdapter(Activity context, View view) {
        this.context = context;
    }

    public void setData(List<MsgFactoryVip> data) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        Viewholder viewholder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_vip, null);
            viewholder = new Viewholder();
            viewholder.tv1 = (TextView) view.findViewById(R.id.tv1);
            viewholder.tv2 = (TextView) view.findViewById(R.id.tv2);
            viewholder.tv3 = (TextView) view.findViewById(R.id.tv3);
            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();
        }
        MsgFactoryVip bean = data.get(i);
        viewholder.tv1.setText(bean.getNickname());
        // Both amounts get a currency sign in front and are otherwise shown as returned.
        viewholder.tv2.setText("\u00a5" + bean.getOrder_amount());
        viewholder.tv3.setText("\u00a5" + bean.getBack_money());
        // Computed once and applied to each cell: position 4 gets bg_msg_item, position 5 gets
        // white.
        int bg = i % 2 == 0 ? R.color.bg_msg_item : R.color.white;
        viewholder.tv1.setBackgroundResource(bg);
        viewholder.tv2.setBackgroundResource(bg);
        viewholder.tv3.setBackgroundResource(bg);
        return view;
    }

    /**
     * A plain holder, filled field by field in getView, since it has no constructor that does the
     * lookups.
     */
    class Viewholder {
        TextView tv1, tv2, tv3;
    }
}
