/*
 * Fills a four-column sales table for a manufacturer: drug name, total, units sold and stock.
 * setData accepts a list of any FactorySell subtype, and null gives an empty table. Each row's
 * cells are cached as a TextView array in the view's tag, and rows alternate background colour by
 * position.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.FactorySell;

import java.util.List;

/**
 * 厂家普采销售数据表格：药名、合计、销量、库存，偶数行底色区分
 */
public class FactorySellOrdinaryrAdapter extends BaseAdapter {
    private Activity context;
    /**
     * The wildcard lets callers pass lists of any FactorySell subtype; the adapter only reads from
     * it.
     */
    private List<? extends FactorySell> data;

    public FactorySellOrdinaryrAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<? extends FactorySell> data) {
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
        TextView[] cells;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_sell_data, null);
            cells = new TextView[]{(TextView) convertView.findViewById(R.id.tv_drug_name),
                    (TextView) convertView.findViewById(R.id.tv_sum_total),
                    (TextView) convertView.findViewById(R.id.tv_sell_num),
                    (TextView) convertView.findViewById(R.id.tv_surplus_num)};
            // Indices 0 to 3 map to name, total, sold and stock, and the setText calls below rely
            // on that order.
            convertView.setTag(cells);
        } else {
            cells = (TextView[]) convertView.getTag();
        }
        FactorySell bean = data.get(position);
        cells[0].setText(bean.getName());
        // Numbers are turned into text by appending an empty string.
        cells[1].setText(bean.getSum() + "");
        cells[2].setText(bean.getSell() + "");
        cells[3].setText(bean.getStock() + "");
        // Set on every bind, not only on creation, because a recycled view may carry the other
        // colour. Positions 0, 2 and 4 get bg_f2; odd positions get white.
        convertView.setBackgroundResource(position % 2 == 0 ? R.color.bg_f2 : R.color.white);
        return convertView;
    }
}
