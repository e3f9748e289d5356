/*
 * Feeds a list view with a five-column table of order records, one bean per row: setData stores
 * the list, getCount sizes the table from it, and getView fills one recycled row per position. Row
 * backgrounds alternate by position, so the table reads as stripes.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.MsgOtherBean;

import java.util.List;

/**
 * 其它订单交易记录表格：商家、药品名、规格、数量、金额，偶数行底色区分
 */
public class MsgTradingAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Held as given and read on every getView; it is null until setData, and getCount reports that
     * as an empty table.
     */
    private List<? extends MsgOtherBean> orderData;

    public MsgTradingAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; the list view redraws once the caller calls notifyDataSetChanged.
     */
    public void setData(List<? extends MsgOtherBean> list) {
        this.orderData = list;
    }

    @Override
    public int getCount() {
        if (orderData == null) {
            return 0;
        }
        return orderData.size();
    }

    @Override
    public Object getItem(int i) {
        return orderData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView[] cells;
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_other, null);
            cells = new TextView[]{(TextView) view.findViewById(R.id.tv1), (TextView) view.findViewById(R.id.tv2),
                    (TextView) view.findViewById(R.id.tv3), (TextView) view.findViewById(R.id.tv4),
                    (TextView) view.findViewById(R.id.tv5)};
            // The cell array rides on the row's tag, so a recycled row skips the five findViewById
            // lookups.
            view.setTag(cells);
        } else {
            cells = (TextView[]) view.getTag();
        }
        MsgOtherBean bean = orderData.get(i);
        cells[0].setText(bean.getName());
        cells[1].setText(bean.getGoods_name());
        cells[2].setText(bean.getGoods_spec());
        // Concatenating with "" passes text, so a numeric count is shown rather than taken as a
        // string resource id.
        cells[3].setText(bean.getBuy_num() + "");
        cells[4].setText("\u00a5" + bean.getOrder_amount());
        for (TextView cell : cells) {
            // Set on every bind, not only on inflate, because a recycled row keeps the colour of
            // its previous position: row 0 gets bg_msg_item, row 1 white, row 2 bg_msg_item again.
            cell.setBackgroundResource(i % 2 == 0 ? R.color.bg_msg_item : R.color.white);
        }
        return view;
    }
}
