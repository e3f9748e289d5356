/*
 * Binds a list of FactoryOtherBean orders to rows of the factory_item_order_process layout. The
 * host passes the list through setData, and getCount, getItem and getView then read it by
 * position. getView inflates a row once, keeps its child views in a ViewHolder stored as the row's
 * tag, and refills every field on each bind. Each row shows the buyer, the product image, the
 * quantity, the order time, a unit price labelled by switchtype, the payment status and a
 * two-decimal total. Its send button opens SendAdressActivity with the order's delivery details
 * unless status_pay is 0.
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
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.SendAdressActivity;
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

public class FactoryOrderProcessedAdapter extends BaseAdapter {

    private Activity context;
    private View view;
    private BaseApplication application;
    private MyProcessDialog myProcessDialog;
    private BargainingPop bargainingPop;


    public FactoryOrderProcessedAdapter(Activity context, View view) {
        this.context = context;
        this.view = view;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        bargainingPop = new BargainingPop(context);
    }

    /**
     * Read by every adapter callback and null until setData runs. getCount treats null as an empty
     * list, but getItem and getView index it directly.
     */
    private List<FactoryOtherBean> data;

    /**
     * Only swaps the reference: the list is not copied and no observers are notified here.
     */
    public void setData(List<FactoryOtherBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    /**
     * Row ids are plain positions, so they shift whenever orders are added or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A recycled view reuses its tagged holder. Otherwise the row is inflated with a null parent
     * and tagged, so the findViewById lookups run once per row view.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FactoryOrderProcessedAdapter.ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.factory_item_order_process, null);
            holder = new FactoryOrderProcessedAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FactoryOrderProcessedAdapter.ViewHolder) view.getTag();
        }

        holder.medcine_name.setText(data.get(position).getUsername());
        // Joins a fixed server prefix with the thumb path, then removes every backslash from the
        // whole string. For example, a thumb of \/img\/a.jpg ends as the prefix followed by
        // /img/a.jpg.
        String url = "http://203.0.113.10:80" + data.get(position).getThumb();
        url = url.replace("\\","");
        // Scales the image to an 85 dp square in device pixels and shows zanwu both while loading
        // and on failure. Loading into a reused ImageView replaces its earlier request.
        Picasso.with(context)
                .load(url)
                .resize(DisplayUtil.dip2px(context, 85),DisplayUtil.dip2px(context, 85))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.medcine_image);
        holder.buy_num.setText("×" + data.get(position).getBuy_num());
        // c_time is taken as seconds. The long 1000 keeps the product in long arithmetic, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow.
        holder.tv_date.setText("下单时间：" + DateUtil.getDateToString(data.get(position).getC_time() * (long) 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.text_price.setText(switchtype(data.get(position).getType()) + data.get(position).getSell_price());

        int num = data.get(position).getType();
        holder.tv_num.setText("订单编号：" + data.get(position).getOrder_sn());
        holder.tv_name.setText(data.get(position).getGoods_name());


        // equals is called on the flag values, so a null is_cod or is_online from the bean throws.
        // When is_cod is "1" the pay status is ignored; otherwise a status_pay of 10 and any other
        // value get different labels.
        String is_cod = data.get(position).getIs_cod();
        String is_online = data.get(position).getIs_online();
        if (is_cod.equals("1")) {
            holder.tv_status.setText("货到付款");
        } else {
            if (data.get(position).getStatus_pay() == 10) {
                holder.tv_status.setText("已付款");
            } else {
                holder.tv_status.setText("未付款");
            }

        }

        if (is_online.equals("1")) {
            holder.tv_sure.setText("线下"+"确认");
        } else {
            holder.tv_sure.setText("线上"+"确认");
        }


        int num_buy = data.get(position).getBuy_num();
        // sell_price must parse as a decimal number; otherwise NumberFormatException ends the
        // bind.
        double price_all = num_buy * Double.parseDouble(data.get(position).getSell_price());
        // Rounds through text: US symbols always give a dot separator that parseDouble can read.
        // For 3 × 12.5 = 37.5 the formatter writes 37.50, which parses back to 37.5 and is shown
        // as 37.5; a total of 0 becomes .00 and is shown as 0.0.
        double price2 = Double.parseDouble(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(price_all));
        holder.text_all_price.setText("合计：" + price2);


        // Visibility is set on both paths because a recycled row may come from another order type.
        switch (data.get(position).getType()) {
            case 0:
            case 2://说价按钮
                holder.text_bargain.setVisibility(View.VISIBLE);
                break;
            default:
                holder.text_bargain.setVisibility(View.GONE);
                break;
        }

        // A new listener replaces the recycled button's old one on each bind, so the captured
        // position matches the row being shown.
        holder.btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.get(position).getStatus_pay()==0){
                    Toast.makeText(context.getApplicationContext(), "此订单买家还没有确认，不可以发货", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(context, SendAdressActivity.class);
                    String order_id = data.get(position).getOrder_sn();
                    intent.putExtra("username", data.get(position).getUsername());
                    // The empty-string prefix turns each value into text, so a null arrives as the
                    // word null; adress is passed as returned.
                    intent.putExtra("phone", "" + data.get(position).getName());
                    intent.putExtra("adress", data.get(position).getAddress() );
                    intent.putExtra("area", "" + data.get(position).getArea());
                    intent.putExtra("oid", "" + data.get(position).getId());
                    intent.putExtra("num", "" + data.get(position).getExpress_num());
                    intent.putExtra("shacai", "1");
                    context.startActivity(intent);
                }

            }
        });


        return view;
    }

    class ViewHolder {
        TextView medcine_name;
        ImageView medcine_image;
        TextView tv_name;
        TextView tv_num;
        TextView tv_date;
        TextView text_price;

        TextView text_bargain;
        TextView buy_num;
        Button btn_send;
        TextView text_all_price;
        TextView tv_status;
        TextView tv_sure;

        public ViewHolder(View view1) {
            medcine_name = (TextView) view1.findViewById(R.id.medcine_name);
            medcine_image = (ImageView) view1.findViewById(R.id.medcine_image);
            tv_name = (TextView) view1.findViewById(R.id.tv_name);
            tv_num = (TextView) view1.findViewById(R.id.tv_num);
            tv_date = (TextView) view1.findViewById(R.id.tv_date);
            text_price = (TextView) view1.findViewById(R.id.text_price);
            text_bargain = (TextView) view1.findViewById(R.id.text_bargain);
            buy_num = (TextView) view1.findViewById(R.id.buy_num);
            btn_send = (Button) view1.findViewById(R.id.btn_send);
            text_all_price = (TextView) view1.findViewById(R.id.text_all_price);
            tv_status = view1.findViewById(R.id.tv_status);
            tv_sure = view1.findViewById(R.id.tv_sure);
        }
    }

    /**
     * Returns the label placed before sell_price. Types 0 and 2 share a label, as do 7 and 10; 8,
     * negative values and any other unlisted key return an empty string.
     */
    public String switchtype(int key) {
        String name = "";
        switch (key) {
            case 0:
                name = "直采价：";
                break;
            case 1:
                name = "团采价：";
                break;
            case 2:
                name = "直采价：";
                break;
            case 3:
                name = "拼采价：";
                break;
            case 4:
                name = "急采价：";
                break;
            case 5:
                name = "特采价：";
                break;
            case 6:
                name = "帮采价：";
                break;
            case 7:
            case 10:
                name = "普采价：";
                break;
            case 9:
                name = "零售价：";
                break;
            default:
                break;
        }
        return name;
    }
}
