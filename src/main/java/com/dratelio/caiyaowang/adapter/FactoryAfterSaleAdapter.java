/*
 * Lists factory return records (FactoryAfterSalePCBean). Each row shows the sum, the express
 * number, the order time, the nickname, the order number and the product batch note, each text
 * after its own label. setData stores the list, and getCount treats a null list and an empty list
 * alike as zero rows. The order time arrives in seconds and is formatted through DateUtil. A
 * static helper, timedate, formats a string of seconds with the same pattern.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.FactoryAfterSalePCBean;
import com.dratelio.caiyaowang.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//退货记录
public class FactoryAfterSaleAdapter extends BaseAdapter {
    Activity context;
    List<FactoryAfterSalePCBean> list;
    public FactoryAfterSaleAdapter(Activity context) {
        this.context=context;
    }

    /**
     * Stores the reference without redrawing; the caller has to notify the adapter afterwards.
     */
    public void setData(List<FactoryAfterSalePCBean> list) {
        this.list=list;
    }

    @Override
    public int getCount() {
        if (list==null||list.size()==0){
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer rather than the record at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Viewholder viewholder=null;
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_factory_aftersale_spll,null);
            viewholder=new Viewholder();
            viewholder.btn_send=convertView.findViewById(R.id.btn_send);
            viewholder.medcine_name=convertView.findViewById(R.id.medcine_name);
            viewholder.order_date=convertView.findViewById(R.id.order_date);
            viewholder.order_number=convertView.findViewById(R.id.order_number);
            viewholder.tv_total=convertView.findViewById(R.id.total);
            viewholder.text_status=convertView.findViewById(R.id.text_status);
            viewholder.order_btach=convertView.findViewById(R.id.order_btach);
            convertView.setTag(viewholder);
        }else{
            viewholder=(Viewholder)convertView.getTag();
        }
        // Every label is rewritten from the record at i on each bind, so no text from a previously
        // shown row survives in a recycled view.
        viewholder.tv_total.setText("合计："+list.get(i).getSum());
        viewholder.order_number.setText("快递单号："+list.get(i).getExpress_num());
        long time = list.get(i).getTime();
        // The timestamp is in seconds
        String date = DateUtil.getDateToString((time)*1000L,"yyyy-MM-dd HH:mm:ss");
        // Multiplying by 1000L turns seconds into milliseconds before formatting, e.g. 1500000000
        // becomes 1500000000000.
        viewholder.order_date.setText("下单时间："+date);
        viewholder.medcine_name.setText(list.get(i).getNickname());
        viewholder.text_status.setText("订单编号："+list.get(i).getOrdernum());
        viewholder.order_btach.setText("产品批号："+list.get(i).getOrder_tip());
        return convertView;
    }


    class Viewholder{
        Button btn_send;
        TextView medcine_name;
        TextView order_number;
        TextView order_date;
        TextView tv_total;
        TextView text_status;
        TextView order_btach;
    }

    /**
     * Formats a decimal string of seconds as yyyy-MM-dd HH:mm:ss. The Long.valueOf result is not
     * used, and text that is not a number, or a value outside the int range, makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static String timedate(String time){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        @SuppressWarnings("unused")
        long lcc = Long.valueOf(time);
        // Because 1000L is a long, i * 1000L is computed as a long, so 2000000000 seconds gives
        // 2000000000000 ms without int overflow.
        int i = Integer.parseInt(time);
        return sdr.format(new Date(i * 1000L));

    }
}
