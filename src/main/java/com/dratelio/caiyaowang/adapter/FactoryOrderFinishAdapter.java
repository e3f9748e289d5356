/*
 * Binds finished factory orders to rows that show the product, the buyer name, the unit price, the
 * quantity and a total rounded to two decimals. The rows also show the order time, the order
 * number, the batch note and the express number. A button on each row opens a photo activity with
 * that order's id. switchtype maps a numeric price type to its Chinese price label.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactoryComeraActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactoryOtherBean;
import com.dratelio.caiyaowang.popupwindow.BargainingPop;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class FactoryOrderFinishAdapter extends BaseAdapter {
    private List<FactoryOtherBean> data;
    private Activity context;
    private View view;

    private BaseApplication application;
    private MyProcessDialog myProcessDialog;
    private BargainingPop bargainingPop;

    public FactoryOrderFinishAdapter(Activity context, View view) {
        this.context = context;
        this.view = view;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        bargainingPop = new BargainingPop(context);
    }

    /**
     * May be null; getCount then reports 0, so the adapter can be attached before data arrives.
     */
    public void setData(List<FactoryOtherBean> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.factory_item_order_finish, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.medcine_name.setText(data.get(position).getUsername());
        // Thumb paths are relative; the host is prepended and every backslash is removed before
        // Picasso loads the image.
        String imageurl = "http://203.0.113.10:80" + data.get(position).getThumb();
        Picasso.with(context).load(imageurl.replace("\\","")).resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.medcine_image);
        int buy_num = data.get(position).getBuy_num();
        // sell_price is a string and must parse as a number, or Double.parseDouble throws
        // NumberFormatException while binding the row.
        double price = Double.parseDouble(data.get(position).getSell_price());
        String  a = price*buy_num+"";
        // Locale.US symbols force '.' as the decimal separator, so the formatted text parses back
        // with Double.parseDouble on any device locale. For example, price "12.5" with buy_num 3
        // gives 37.5, formatted as "37.50" and shown as 37.5, since the round trip through double
        // drops the trailing zero.
        DecimalFormat fnum   =   new   DecimalFormat( "#.00", new DecimalFormatSymbols(Locale.US));
        double b = Double.parseDouble(fnum.format(Double.parseDouble(a)));
        viewHolder.text_all_price.setText("合计："+b);
        viewHolder.buy_num.setText("×"+data.get(position).getBuy_num());
        // c_time is in seconds; multiplying by 1000L converts it to milliseconds in long
        // arithmetic.
        viewHolder.tv_date.setText("下单时间：" + DateUtil.getDateToString(data.get(position).getC_time() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        viewHolder.text_price.setText("直采价："+data.get(position).getSell_price());
        viewHolder.tv_num.setText("快递单号："+data.get(position).getExpress_num());
        viewHolder.tv_name.setText(data.get(position).getGoods_name());
        viewHolder.text_status.setText("订单编号："+data.get(position).getOrder_sn());
        viewHolder.tv_batch.setText("产品批号："+data.get(position).getOrder_tip());
        viewHolder.text_image.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order id as a string extra; each row's listener reads it from its own
                // captured position.
                Intent intent = new Intent(context, FactoryComeraActivity.class).putExtra("id",""+data.get(position).getId());
                context.startActivity(intent);
            }
        }));

        return convertView;
    }


    /**
     * Returns the price label for a type code. Codes -1, 8 and any value not listed give an empty
     * string, and 0 and 2 share the same label, as do 7 and 10.
     */
    public String switchtype(int type) {
        String b = "";
        switch (type) {
            case -1:
                break;
            case 0:
                b = "直采价：";
                break;
            case 1:
                b = "团采价：";
                break;
            case 2:
                b = "直采价：";
                break;
            case 3:
                b = "拼采价：";
                break;
            case 4:
                b = "急采价：";
                break;
            case 5:
                b = "特采价：";
                break;
            case 6:
                b = "帮采价：";
                break;
            case 7:
                b = "普采价：";
                break;
            case 8:
                break;
            case 9:
                b = "零售价：";
                break;
            case 10:
                b = "普采价：";
                break;
        }
        return b;
    }

    class ViewHolder {

        TextView medcine_name;
        TextView tv_name;
        TextView text_price;
        TextView tv_num;
        ImageView medcine_image;
        TextView tv_date;
        TextView text_status;
        TextView text_all_price;
        TextView tv_batch;
        TextView buy_num;
        Button text_image;


        /**
         * Looks up each child once when the row is inflated; later bindings reuse these references
         * through the view's tag.
         */
        public ViewHolder(View view) {
            medcine_name = (TextView) view.findViewById(R.id.medcine_name);
            medcine_image = (ImageView) view.findViewById(R.id.medcine_image);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            text_price = (TextView) view.findViewById(R.id.text_price);
            buy_num = (TextView) view.findViewById(R.id.buy_num);
            tv_batch = (TextView) view.findViewById(R.id.tv_batch);
            text_status = (TextView) view.findViewById(R.id.text_status);
            text_all_price = (TextView) view.findViewById(R.id.text_all_price);
            text_image = (Button) view.findViewById(R.id.text_image);

        }
    }
}
