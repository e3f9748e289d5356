/*
 * Binds a list of OrderProcessed orders to rows of item_order_after_sale, filling text fields with
 * batch number, tracking number, order time, order number, quantity and goods name, and loading a
 * thumbnail and a brand logo through Picasso. The price line puts a label chosen by switchtype in
 * front of the sell price, and a total line multiplies that price by the quantity. Callers pass
 * the list through setData; getCount reports zero until then, and getItem and getItemId give the
 * order and its position. The button in each row opens OrderAfterSaleXQActivity.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.OrderAfterSaleXQActivity;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class OrderAfterSaleAdapter extends BaseAdapter {
    private Context context;
    private List<OrderProcessed> data;
    /**
     * Holds the label from the most recent switchtype call; each call replaces it.
     */
    private String choosefiction;
    public OrderAfterSaleAdapter(Context context) {
       this.context=context;
    }
    public void setData(List<OrderProcessed> data){
        this.data=data;
    }
    @Override
    public int getCount() {
        if (data == null){
            return 0;
        }else {
            return data.size();
        }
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_order_after_sale,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        holder.medcine_name.setText(data.get(position).getBname());
        // Backslashes are stripped from the thumb path before it is appended to the fixed host
        // prefix, so \/img\/a.png becomes /img/a.png.
        String head = data.get(position).getThumb().replace("\\","");
        String url = "http://203.0.113.1:80"+head;
        Picasso.with(context).load(url).resize(DisplayUtil.dip2px(context, 83), DisplayUtil.dip2px(context, 83)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.image_shop);
        holder.order_btach.setText("产品批号："+data.get(position).getOrder_tip());
        holder.order_number.setText("快递单号："+data.get(position).getExpress_num());
        long c_time =  data.get(position).getC_time();
        // The stored time is multiplied by 1000, turning a seconds count into the milliseconds
        // given to DateUtil, e.g. 1500000000 becomes 1500000000000.
        holder.order_date.setText("下单时间："+ DateUtil.getDateToString(c_time*1000L, "yyyy-MM-dd HH:mm:ss"));
        holder.text_status.setText("订单编号:"+data.get(position).getOrder_sn());
        holder.total.setText("X"+data.get(position).getBuy_num());
        String  name= data.get(position).getGoods_name();
        holder.order_name.setText(name);
        // The label and the sell price string are joined as they are, e.g. type 1 with price 12.5
        // shows 团采价：12.5.
        holder.tv_price.setText(switchtype(data.get(position).getType())+data.get(position).getSell_price());
        String logo_head = data.get(position).getBlogo();
        Picasso.with(context).load(logo_head).placeholder(R.mipmap.zanwu).error(R.mipmap.zanwu).into(holder.image_drug);
        int buy_num =data.get(position).getBuy_num();
        // Parsing throws NumberFormatException if the sell price is not numeric and
        // NullPointerException if it is null.
        double price = Double.parseDouble(data.get(position).getSell_price())*buy_num;
        // Formatting with #.00 under US symbols rounds to two places with a dot separator, and
        // parsing back to double drops the trailing zeros when printed: 3.333 times 3 is 9.999,
        // formatted as 10.00 and shown as 10.0.
        double totalprice=Double.parseDouble(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(price));
        holder.tv_all_price.setText("合计："+totalprice);
        // A new listener is attached on each bind; the Intent carries no extras, so every row
        // opens the same detail screen whatever its position.
        holder.btn_examine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看
                Intent intent=new Intent(context, OrderAfterSaleXQActivity.class);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Types 0 and 2 share one label. Unlisted values such as 8 get an empty label.
     */
    public  String  switchtype(int a){
        switch (a){
            case 0:
                choosefiction="直采价：";
                    break;
            case 1:
                choosefiction="团采价：";
                break;
            case 2:
                choosefiction="直采价：";
                break;
            case 3:
                choosefiction="拼采价：";
                break;
            case 4:
                choosefiction="急采价：";
                break;
            case 5:
                choosefiction="特采价：";
                break;
            case 6:
                choosefiction="帮采价：";
                break;
            case 7:
                choosefiction="普采价：";
                break;
            case 9:
                choosefiction="零售价：";
                break;
            default:
                choosefiction="";
                break;
        }
        return  choosefiction;
    }

    class ViewHolder{
        ImageView image_shop, image_drug;
        TextView order_number, medcine_name, total, order_date, order_btach, text_status, order_name, tv_price, tv_all_price;
        Button btn_examine;
        /**
         * Looks up each child view once when a row is inflated, so later binds of the recycled row
         * skip findViewById.
         */
        public  ViewHolder(View view){
            medcine_name = (TextView) view.findViewById(R.id.medcine_name);
            image_shop = (ImageView) view.findViewById(R.id.image_shop);
            order_number = (TextView) view.findViewById(R.id.order_number);
            order_btach = (TextView) view.findViewById(R.id.order_btach);
            order_date = (TextView) view.findViewById(R.id.order_date);
            text_status = (TextView) view.findViewById(R.id.text_status);
            total = (TextView) view.findViewById(R.id.total);
            order_name = (TextView) view.findViewById(R.id.order_name);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            image_drug = (ImageView) view.findViewById(R.id.image_drug);
            btn_examine = (Button) view.findViewById(R.id.btn_examine);
            tv_all_price = (TextView) view.findViewById(R.id.tv_all_price);
        }

    }
}
