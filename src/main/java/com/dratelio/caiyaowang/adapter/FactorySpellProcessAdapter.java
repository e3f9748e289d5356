/*
 * Feeds a list view with group-buy orders waiting to ship, one row per FactorySpellOrder2. Callers
 * hand in the list with setData, and getCount reports 0 while it is null. getView reuses rows
 * through the ViewHolder in the tag, fills the order texts, loads the thumbnail with Picasso and
 * writes a rounded total. Each row's ship button shows a toast while the order's status_pay is 0.
 * Otherwise it opens SendAdressActivity with the order's buyer, address and id as string extras.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.SendAdressActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactorySpellOrder2;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.TextViewTimeCountUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 厂家拼团订单 待发货 适配器
 */

public class FactorySpellProcessAdapter extends BaseAdapter {
    /**
     * Stored by reference with no copy; both getView and the click handlers read this same list.
     */
    private List<FactorySpellOrder2> data;
    private Map<TextView, TextViewTimeCountUtil> leftTimeMap = new HashMap<>();
    private BaseApplication application;
    private Activity context;
    private MyProcessDialog myProcessDialog;


    public FactorySpellProcessAdapter(Activity context) {
        this.context = context;
        myProcessDialog = new MyProcessDialog(context);
    }

    public void setData(List<FactorySpellOrder2> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null)
            return 0;
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they are not stable across setData calls.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Inflation and the view lookups run only for new rows; recycled rows reuse the holder
        // from their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_factory_spell_process, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // bean feeds the texts below, while the click handler looks the order up again by position
        // when it fires.
        final FactorySpellOrder2 bean = data.get(i);

        String order_number = bean.getOrder_sn();
        String express_num = bean.getExpress_num();
        long c_time = bean.getC_time();
        String goods_name = bean.getGoods_name();
        final String good_id = bean.getGood_id();
        final int buy_num = bean.getBuy_num();
        String price = bean.getPrice();
        String sell_price = bean.getSell_price();
        String nickname = bean.getNickname();
        String thumb = bean.getThumb();
        holder.tv_title_name.setText(nickname);
        holder.tv_name.setText(goods_name);
        holder.tv_order_number.setText("订单编号：" + order_number);
        // c_time is scaled by 1000 before formatting, so it is treated as seconds; 1000 becomes
        // 1000000.
        holder.tv_order_time.setText("下单时间：" + DateUtil.getDateToString(c_time * 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.tv_price.setText("原价：¥" + price);
        holder.tv_spell_price.setText("优惠价：¥" + sell_price);
        holder.tv_buy_num.setText("x" + buy_num);
        // The backslash strip turns an escaped path such as "\/img\/a.png" into "/img/a.png".
        String thumbUrl = "http://203.0.113.1:80" + thumb;
        thumbUrl = thumbUrl.replace("\\", "");
        // Picasso cancels the earlier request on this recycled ImageView, and a failed load falls
        // back to the same image as the placeholder.
        Picasso.with(context).load(thumbUrl).resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);


        // A null or non-numeric sell_price makes parseDouble throw here.
        double spell_price = Double.parseDouble(sell_price);
        double double_all_price = buy_num * spell_price;
        // The total is rounded to two places and parsed back, so trailing zeros drop. For example,
        // 2 × "9.90" gives 19.8, which formats as "19.80" and shows as "合计：¥19.8". This relies on
        // US format symbols, which always use "." as the decimal separator.
        DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        String all_price = decimalFormat.format(double_all_price);
        double all_price_double = Double.parseDouble(all_price);
        holder.tv_all_price.setText("合计：¥" + all_price_double);
        // A new listener is set on every bind because rows are recycled; an old listener would
        // otherwise act on the order that last used this row.
        holder.tv_shipped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is read from data at click time, so it is whatever sits at position i
                // in the current list when the user taps.
                if (data.get(i).getStatus_pay() == 0) {
                    Toast.makeText(context.getApplicationContext(), "此订单买家还没有确认，不可以发货", Toast.LENGTH_SHORT).show();
                } else {
                    // Each extra is sent as a String: + "" turns numbers into text and null into
                    // "null", and shacai is always "1".
                    Intent intent = new Intent(context, SendAdressActivity.class);
                    intent.putExtra("username", data.get(i).getNickname());
                    intent.putExtra("phone", data.get(i).getName() + "");
                    intent.putExtra("adress", data.get(i).getAddress());
                    intent.putExtra("area", data.get(i).getArea() + "");
                    intent.putExtra("oid", data.get(i).getId() + "");
                    intent.putExtra("num", data.get(i).getExpress_num() + "");
                    intent.putExtra("shacai", "1" + "");
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Compared with the finished and shipped holders, this one looks up the order number under
     * tv_order_number and adds the tv_shipped button.
     */
    class ViewHolder {
        LinearLayout ll_finish;
        ImageView business_head;
        TextView tv_title_name;
        TextView text_state;
        ImageView img_drug;
        TextView tv_name;
        TextView tv_order_number;
        TextView tv_order_time;
        TextView tv_price;
        TextView tv_spell_price;
        TextView tv_shipped;
        TextView tv_buy_num;
        TextView tv_all_price;


        public ViewHolder(View v) {
            ll_finish = (LinearLayout) v.findViewById(R.id.ll_finish);
            business_head = (ImageView) v.findViewById(R.id.business_head);
            tv_title_name = (TextView) v.findViewById(R.id.tv_title_name);
            text_state = (TextView) v.findViewById(R.id.text_state);
            img_drug = (ImageView) v.findViewById(R.id.img_drug);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_order_number = (TextView) v.findViewById(R.id.tv_order_number);
            tv_order_time = (TextView) v.findViewById(R.id.tv_order_time);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_spell_price = (TextView) v.findViewById(R.id.tv_spell_price);
            tv_shipped = (TextView) v.findViewById(R.id.tv_shipped);
            tv_buy_num = (TextView) v.findViewById(R.id.tv_buy_num);
            tv_all_price = (TextView) v.findViewById(R.id.tv_all_price);

        }
    }
}
