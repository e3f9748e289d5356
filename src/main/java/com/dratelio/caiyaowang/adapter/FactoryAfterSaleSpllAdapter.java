/*
 * Binds after-sale group-order records to rows showing the express number, order time, buyer
 * nickname, order number, batch number and a total. The caller passes the records through setData,
 * and getView reuses rows through a ViewHolder tag and computes each total from the string sell
 * price times the quantity. timedate formats a timestamp string in seconds as a full date and
 * time.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.FactoryAfterSaleSpellBean;
import com.dratelio.caiyaowang.utils.DateUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FactoryAfterSaleSpllAdapter extends BaseAdapter {

    Activity context;

    public FactoryAfterSaleSpllAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Null until setData is called, and getCount reads it directly, so setData must run before the
     * adapter is attached.
     */
    List<FactoryAfterSaleSpellBean> list;
    public void setData(List<FactoryAfterSaleSpellBean> list){
        this.list=list;
    }
    @Override
    public int getCount() {
        if (list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_factory_aftersale_spll, null);
            holder = new ViewHolder();
            holder.btn_send = (Button) convertView.findViewById(R.id.btn_send);
            holder.medcine_name = (TextView) convertView.findViewById(R.id.medcine_name);
            holder.order_date = (TextView) convertView.findViewById(R.id.order_date);
            holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
            // tv_total and total are both bound to the id total, so they point to the same view;
            // only total is written below.
            holder.tv_total = (TextView) convertView.findViewById(R.id.total);
            holder.text_status = (TextView) convertView.findViewById(R.id.text_status);
            holder.order_btach =  (TextView) convertView.findViewById(R.id.order_btach);
            holder.total =  (TextView) convertView.findViewById(R.id.total);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }

        holder.order_number.setText("快递单号：" + list.get(position).getExpress_num());
        long timestamp = list.get(position).getC_time();
        // c_time is treated as seconds and multiplied by 1000 before formatting.
        holder.order_date.setText("下单时间：" + DateUtil.getDateToString(timestamp * 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.medcine_name.setText(list.get(position).getNickname());
        holder.text_status.setText("订单编号："+list.get(position).getOrder_sn());
        holder.order_btach.setText("产品批号："+list.get(position).getOrder_tip());
        String buy_price = list.get(position).getSell_price();//售价
        int nums = list.get(position).getBuy_num();
        // The sell price string must parse as a double, otherwise NumberFormatException is thrown
        // while the row is built.
        double v = Double.parseDouble(buy_price)*nums;
        // Rounds to two decimals with a dot separator, then parses the text back, so 2.5 × 4
        // becomes "10.00" and is shown as ¥10.0.
        double format = Double.parseDouble(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(v));
        holder.total.setText("合计：¥"+format);
        return convertView;
    }


    class ViewHolder {
        Button btn_send;
        TextView order_number;
        TextView medcine_name;
        TextView order_date;
        TextView tv_total;
        TextView text_status;
        TextView order_btach;
        TextView total;
    }


    /**
     * Parses the string as seconds, which must fit in an int, then formats it as date and time to
     * the second in the default time zone.
     */
    public static String timedate(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = Long.valueOf(timestamp);
        int i = Integer.parseInt(timestamp);
        Date date = new Date(i * 1000l);
        return sdf.format(date);
    }
}
