/*
 * Binds a list of FactoryShoppingData records to list rows that show a drug name, cost price, sell
 * price, purchase count and profit, with each price prefixed by the yen sign. setData hands in the
 * list, and getCount sizes the list view from it. getView fills each new or recycled row through a
 * ViewHolder that caches the row's container and five labels. Rows alternate between two
 * background colors by position.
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
import com.dratelio.caiyaowang.model.FactoryShoppingData;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class FactoryShoppingDataAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to read the color resources for the alternating backgrounds in
     * getView.
     */
    private Activity context;
    /**
     * Kept by reference and null until setData runs; getCount reports zero rows for null, so the
     * list view never asks getItem or getView for a row.
     */
    private List<FactoryShoppingData> data;

    public FactoryShoppingDataAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Only stores the list; the list view redraws only after notifyDataSetChanged is called on
     * this adapter.
     */
    public void setData(List<FactoryShoppingData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null){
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
        // The position doubles as the row id, so an id names a row slot, not a record, and changes
        // when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Otherwise the holder kept in
        // the view's tag is reused, so every label below must be rewritten for the current record.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_shopping_data, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
           holder= (ViewHolder) convertView.getTag();
        }
        FactoryShoppingData factoryShoppingData=data.get(position);
        String name=factoryShoppingData.getName();
        String cost_price=factoryShoppingData.getCost_price();
        String sell_price=factoryShoppingData.getSell_price();
        int buy_num=factoryShoppingData.getBuy_num();
        String profit=factoryShoppingData.getProfit();
        holder.tv_drug_name.setText(name);
        // The cost price is shown exactly as it arrives, without the two-decimal formatting
        // applied to the other prices, so "12.5" stays "¥12.5".
        holder.tv_cost_price.setText("¥"+cost_price);
        String priceNowP = "";
        // The sell price is formatted only when it is non-empty, so an empty sell price leaves the
        // sell price label as just "¥". "#.00" always gives two decimals but no leading zero: 12.5
        // shows "12.50" and 0.5 shows ".50".
        if (StringUtil.isNotEmpty(sell_price, true)) {
            Double priceNow = Double.parseDouble(sell_price);
            DecimalFormat df = new DecimalFormat("#.00");
            priceNowP = df.format(priceNow);
        }
        holder.tv_sell_price.setText("¥"+priceNowP);
        // Concatenating with "" turns the int count into text; passing the bare int to setText
        // would make Android treat it as a string resource id.
        holder.tv_sell_num.setText(""+buy_num);
        String priceZheP="";
        // The profit uses the same optional two-decimal format as the sell price. A non-empty
        // value that is not numeric makes parseDouble throw NumberFormatException.
        if (StringUtil.isNotEmpty(profit, true)) {
            Double priceZhe= Double.parseDouble(profit);
            DecimalFormat df = new DecimalFormat("#.00");
            priceZheP = df.format(priceZhe);
        }
        holder.tv_profit.setText("¥"+ priceZheP);
        // Both branches set a color because a recycled row keeps its previous background. Even
        // positions (0, 2, 4…) get bg_f2 and odd positions get white.
        if(position%2==0){
            holder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.bg_f2));
        }else {
            holder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    /**
     * Looks up the row's views once per inflated row, so later getView calls on a recycled row
     * skip findViewById.
     */
    class ViewHolder{
        LinearLayout ll_all;
        TextView tv_drug_name;
        TextView tv_cost_price;
        TextView tv_sell_price;
        TextView tv_sell_num;
        TextView tv_profit;

        public ViewHolder(View convertView){
            ll_all= (LinearLayout) convertView.findViewById(R.id.ll_all);
            tv_drug_name= (TextView) convertView.findViewById(R.id.tv_drug_name);
            tv_cost_price= (TextView) convertView.findViewById(R.id.tv_cost_price);
            tv_sell_price= (TextView) convertView.findViewById(R.id.tv_sell_price);
            tv_sell_num= (TextView) convertView.findViewById(R.id.tv_sell_num);
            tv_profit= (TextView) convertView.findViewById(R.id.tv_profit);

            convertView.setTag(this);
        }

    }

}
