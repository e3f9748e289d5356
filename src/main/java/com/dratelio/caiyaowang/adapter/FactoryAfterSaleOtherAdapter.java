/*
 * Binds a list of after-sale order records to list rows. The caller supplies the records through
 * setData, and getView inflates or recycles a row, caches its views in a holder and fills them
 * from the record at that position. Each row shows the goods name, a thumbnail loaded by Picasso
 * from a fixed host, labelled batch, express and order numbers, a formatted order time, the
 * quantity, a unit price headed by a label from switchtype, and a total computed from price and
 * quantity.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.FactoryAfterSaleOtherBean;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FactoryAfterSaleOtherAdapter extends BaseAdapter {

    Context context;

    public FactoryAfterSaleOtherAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null until setData is called; getCount and getView read it directly, so setData must run
     * before the adapter is attached to a list view.
     */
    List<FactoryAfterSaleOtherBean> list;

    public void setData(List<FactoryAfterSaleOtherBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position inside getView, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewhoder holder;
        // A recycled convertView already carries its holder as its tag, so the findViewById
        // lookups run only when a row is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.factory_item_aftersale_other, null);
            holder = new viewhoder();
            holder.medcine_name = (TextView) convertView.findViewById(R.id.medcine_name);
            holder.image_shop = (ImageView) convertView.findViewById(R.id.image_shop);
            holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
            holder.order_btach = (TextView) convertView.findViewById(R.id.order_btach);
            holder.order_date = (TextView) convertView.findViewById(R.id.order_date);
            holder.text_status = (TextView) convertView.findViewById(R.id.text_status);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            holder.order_name = (TextView) convertView.findViewById(R.id.order_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_all_price = (TextView) convertView.findViewById(R.id.tv_all_price);
            convertView.setTag(holder);
        } else {
            holder = ((viewhoder) convertView.getTag());
        }

        holder.medcine_name.setText(list.get(position).getGoods_name());
        // Every backslash in the thumb path is removed before it is appended to a fixed host
        // prefix, so a path like \/img\/a.jpg becomes /img/a.jpg.
        String imgaeUrl = "http://203.0.113.10:80" + list.get(position).getThumb().replace("\\", "");
        // The image is resized to an 83dp square converted to pixels, and the same drawable serves
        // as the placeholder while loading and as the image when loading fails.
        Picasso.with(context)
                .load(imgaeUrl)
                .resize(DisplayUtil.dip2px(context, 83), DisplayUtil.dip2px(context, 83))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.image_shop);
        holder.order_btach.setText("产品批号：" + list.get(position).getOrder_tip());
        holder.order_number.setText("快递单号：" + list.get(position).getExpress_num());

        long timestamp1 = list.get(position).getC_time();
        // c_time is multiplied by 1000, treating it as seconds, before it is formatted as date and
        // time to the second.
        holder.order_date.setText("下单时间：" + DateUtil.getDateToString(timestamp1 * 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.text_status.setText("订单编号:" + list.get(position).getOrder_sn());
        holder.total.setText("X" + list.get(position).getBuy_num() + "");
        holder.order_name.setText(list.get(position).getName());
        int type = list.get(position).getType();
        // The label depends on the order type, so type 1 with sell price 9.90 shows the type-1
        // label followed by 9.90.
        holder.tv_price.setText(switchtype(type) + list.get(position).getSell_price());

        int buy_num = list.get(position).getBuy_num();
        // The sell price arrives as a string and must parse as a double, otherwise
        // NumberFormatException is thrown while the row is built.
        double sell_price = Double.parseDouble(list.get(position).getSell_price());
        double v = sell_price * buy_num;
        // Locale.US fixes a dot as the decimal separator so parseDouble can read the text back,
        // and "#.00" rounds to two places; parsing back drops trailing zeros, so 12.5 × 3 = 37.5
        // becomes "37.50" and is shown as 37.5.
        double format = Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(v));


        holder.tv_all_price.setText("合计：" + format);
        return convertView;
    }

    /**
     * Parses the string as seconds, scales it to milliseconds and formats year and month in the
     * default locale and time zone; the value must fit in an int or parseInt throws.
     */
    public static String YearMon(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        long lt = Long.valueOf(timestamp);
        int i = Integer.parseInt(timestamp);
        Date date = new Date(i * 1000L);
        return sdf.format(date);
    }

    /**
     * Drops the first and last characters, such as surrounding quotes, prefixes a fixed host and
     * strips backslashes; input shorter than two characters makes substring throw.
     */
    private String Imagerepleace(String string) {
        String substring = string.substring(1, string.length() - 1);
        String imgaeUrl = "http://api.shop.example:81" + substring;
        return imgaeUrl.replace("\\", "");
    }

    /**
     * Holds a row's child views so that recycled rows skip the view lookups.
     */
    class viewhoder {
        TextView medcine_name;
        ImageView image_shop;
        TextView order_number;
        TextView order_btach;
        TextView order_date;
        TextView text_status;
        TextView total;
        TextView order_name;
        TextView tv_price;
        TextView tv_all_price;
    }

    /**
     * Types 0 and 2 share one label, and 7 and 10 share another; type 8 or any unlisted type
     * yields an empty string, leaving only the price.
     */
    public String switchtype(int type) {
        String text = "";
        switch (type) {
            case 0:
                text = "直采价：";
                break;
            case 1:
                text = "团采价：";
                break;
            case 2:
                text = "直采价：";
                break;
            case 3:
                text = "拼采价：";
                break;
            case 4:
                text = "急采价：";
                break;
            case 5:
                text = "特采价：";
                break;
            case 6:
                text = "帮采价：";
                break;
            case 7:
                text = "普采价：";
                break;
            case 9:
                text = "零售价：";
                break;
            case 10:
                text = "普采价：";
                break;
        }
        return text;
    }
}
