/*
 * Shows ordinary order messages as striped four-column rows: name, order number, date and amount.
 * The holder is filled inline on first inflation and kept in the view tag, and getCount returns 0
 * until setData supplies a list. getItem and getItemId return null and 0 for every position, so
 * callers read row data from the list they passed in.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.MsgOrdinaryBean;
import com.dratelio.caiyaowang.utils.DateUtil;

import java.util.List;

public class MsgOrdinaryAdapter extends BaseAdapter {

    Context context;
    List<MsgOrdinaryBean> orderData;

    public void setData(List<MsgOrdinaryBean> List) {
        this.orderData = List;
    }

    public MsgOrdinaryAdapter(Context context) {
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

        // Child views are looked up only when a row is inflated; recycled rows get them back from
        // the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_ordinary, null);
            viewholder = new Viewholder();
            viewholder.tv1 = (TextView) view.findViewById(R.id.tv1);
            viewholder.tv2 = (TextView) view.findViewById(R.id.tv2);
            viewholder.tv3 = (TextView) view.findViewById(R.id.tv3);
            viewholder.tv4 = (TextView) view.findViewById(R.id.tv4);

            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();
        }


        // Even positions get the stripe colour and odd ones resource id 0, which clears the
        // background; both branches are needed because rows are recycled.
        if (i % 2 == 0) {
            viewholder.tv1.setBackgroundResource(R.color.bg_msg_item);
            viewholder.tv2.setBackgroundResource(R.color.bg_msg_item);
            viewholder.tv3.setBackgroundResource(R.color.bg_msg_item);
            viewholder.tv4.setBackgroundResource(R.color.bg_msg_item);
        } else {
            viewholder.tv1.setBackgroundResource(0);
            viewholder.tv2.setBackgroundResource(0);
            viewholder.tv3.setBackgroundResource(0);
            viewholder.tv4.setBackgroundResource(0);
        }

        MsgOrdinaryBean bean = orderData.get(i);

        viewholder.tv1.setText(bean.getName());
        viewholder.tv2.setText(bean.getOrdernum());
        // The time field is in seconds, so multiplying by 1000L passes milliseconds to DateUtil
        // with a day-only pattern; 86400 becomes 86400000.
        viewholder.tv3.setText(DateUtil.getDateToString(bean.getTime() * 1000L, "yyyy-MM-dd"));
        // The sum is shown as given, prefixed with the ¥ sign.
        viewholder.tv4.setText("\u00a5" + bean.getSum());

        return view;
    }

    /**
     * Plain field holder, filled in getView when the row is inflated.
     */
    class Viewholder {
        TextView tv1, tv2, tv3, tv4;
    }
}
