/*
 * Shows product rebates as a four-column table: product name, member nickname, order amount and
 * rebate amount. setData supplies the list, and null gives no rows. Cells are cached as a TextView
 * array in the view's tag. Every bind rewrites the text and resets each cell's background, so even
 * positions get bg_msg_item and odd ones white.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.ProductRebateBean;

import java.util.List;

/**
 * 产品返利表格：产品名、会员昵称、订单金额、返利金额，偶数行底色区分
 */
public class MsgProducAdapter extends BaseAdapter {
    private Activity context;
    private List<ProductRebateBean> data;

    public MsgProducAdapter(Activity context, View view) {
        this.context = context;
    }

    public void setData(List<ProductRebateBean> data) {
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
        TextView[] cells;
        if (view == null) {
            view = View.inflate(context, R.layout.item_msg_ordinary, null);
            // Indices 0 to 3 map to tv1 to tv4 and must stay aligned with the setText calls below.
            cells = new TextView[]{(TextView) view.findViewById(R.id.tv1), (TextView) view.findViewById(R.id.tv2),
                    (TextView) view.findViewById(R.id.tv3), (TextView) view.findViewById(R.id.tv4)};
            view.setTag(cells);
        } else {
            cells = (TextView[]) view.getTag();
        }
        ProductRebateBean bean = data.get(i);
        cells[0].setText(bean.getName());
        cells[1].setText(bean.getNickname());
        // Both amounts get a currency sign in front and are otherwise shown as returned.
        cells[2].setText("\u00a5" + bean.getOrder_amount());
        cells[3].setText("\u00a5" + bean.getBack_money());
        // Reset on every bind so recycled cells take the shade of their new position.
        for (TextView cell : cells) {
            cell.setBackgroundResource(i % 2 == 0 ? R.color.bg_msg_item : R.color.white);
        }
        return view;
    }
}
