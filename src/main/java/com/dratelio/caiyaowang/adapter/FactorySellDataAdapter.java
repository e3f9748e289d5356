/*
 * Shows a read-only list of FactorySell records, one row per item with name, sum, sold count and
 * stock as plain numbers, on alternating background colors; setData stores the caller's list and
 * the caller triggers the refresh.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.FactorySell;

import java.util.List;

public class FactorySellDataAdapter extends BaseAdapter {

    private List<FactorySell> data;
    private Activity context;

    public FactorySellDataAdapter (Activity context){
        this.context = context;
    }

    public void setData(List<FactorySell> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_sell_data,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FactorySell bean = data.get(position);
        String name = bean.getName();
        int sell = bean.getSell();
        int stock = bean.getStock();//库存
        int sum = bean.getSum();
        viewHolder.tv_drug_name.setText(name);
        // The ints are joined with "" to make strings, because setText with an int would look up a
        // string resource id instead.
        viewHolder.tv_sum_total.setText(sum+"");
        viewHolder.tv_sell_num.setText(sell+"");
        viewHolder.tv_surplus_num.setText(stock+"");
        // Even positions get bg_f2 and odd ones white, so rows 0, 2 and 4 are shaded; both
        // branches set a color, so a recycled row never keeps the wrong stripe.
        if (position % 2 == 0) {
            viewHolder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.bg_f2));
        } else {
            viewHolder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    class ViewHolder{
        private TextView tv_drug_name,tv_sum_total,tv_sell_num,tv_surplus_num;
        private LinearLayout ll_all;

        public ViewHolder(View convertView) {
            ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            tv_sum_total = (TextView) convertView.findViewById(R.id.tv_sum_total);
            tv_sell_num = (TextView) convertView.findViewById(R.id.tv_sell_num);
            tv_surplus_num = (TextView) convertView.findViewById(R.id.tv_surplus_num);
            // Tags itself on the view; getView also sets the same tag, so either call is enough.
            convertView.setTag(this);
        }
    }
}
