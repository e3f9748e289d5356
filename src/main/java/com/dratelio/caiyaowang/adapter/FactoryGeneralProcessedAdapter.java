/*
 * Binds factory orders to rows of item_factory_comman_order, filling total, order number,
 * formatted order time, nickname and phone. Each bind also sets two click handlers. The send
 * button checks the order's pay status: 0 shows a toast refusing to ship, and any other value
 * opens SendAdressActivity with order details as extras. Tapping the row background opens
 * OrdinaryDetailActivity with the order's id. timedate turns a seconds string into formatted date
 * text.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.SendAdressActivity;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.model.FactoryCommonOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FactoryGeneralProcessedAdapter extends BaseAdapter {

    Activity context;
    List<FactoryCommonOrder> list;

    /**
     * Keeps the activity for inflating rows, showing toasts and starting activities.
     */
    public FactoryGeneralProcessedAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<FactoryCommonOrder> data) {
        this.list = data;
    }

    @Override
    public int getCount() {
        // Both a null and an empty list report zero rows.
        if (list == null || list.size() == 0) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;

        if (convertView == null) {
            // View.inflate with a null parent creates the row without attaching it.
            convertView = View.inflate(context, R.layout.item_factory_comman_order, null);
            viewholder = new Viewholder();


            viewholder.btn_send = (Button) convertView.findViewById(R.id.btn_send);
            viewholder.medcine_name = (TextView) convertView.findViewById(R.id.medcine_name);
            viewholder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
            viewholder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            viewholder.contact_phone = (TextView) convertView.findViewById(R.id.contact_phone);
            viewholder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            viewholder.line_background = (LinearLayout) convertView.findViewById(R.id.line_background);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }


        //合计
        viewholder.tv_total.setText("" + list.get(position).getSum());
        //订单编号
        viewholder.tv_order_num.setText("" + list.get(position).getOrdernum());
        //下单时间
        viewholder.tv_order_date.setText(timedate("" + list.get(position).getTime()));
        //标题
        viewholder.medcine_name.setText(list.get(position).getNickname());
        //联系电话
        viewholder.contact_phone.setText("联系电话：" + list.get(position).getMobile());

        // Listeners are replaced on every bind, so a recycled row's button acts on its current
        // position.
        viewholder.btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pay status is read when the button is clicked, not when the row is bound, so
                // the check uses whatever list the adapter holds at that moment.
                if (list.get(position).getPay_status() == 0) {
                    Toast.makeText(context.getApplicationContext(), "此订单买家还没有确认，不可以发货", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, SendAdressActivity.class);
                    intent.putExtra("username", list.get(position).getMobile());
                    intent.putExtra("phone", "" + list.get(position).getName());
                    intent.putExtra("adress", list.get(position).getAddress());
                    intent.putExtra("area", "" + list.get(position).getArea());
                    intent.putExtra("oid", "" + list.get(position).getOid());
                    intent.putExtra("num", "" + list.get(position).getExpress_num());
                    intent.putExtra("shacai", "3");

                    context.startActivity(intent);
                }
            }
        });

        // A tap anywhere on the row background opens the detail screen for this position's order
        // id.
        viewholder.line_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dn = new Intent(context, OrdinaryDetailActivity.class);
                dn.putExtra("id", list.get(position).getOid());
                context.startActivity(dn);
            }
        });
        return convertView;
    }

    /**
     * Parses a seconds string and formats it as yyyy-MM-dd HH:mm:ss in the default time zone. For
     * example, "60" gives 60, which times 1000L is 60000 milliseconds. A non-numeric string, or
     * one outside int range, throws NumberFormatException. Multiplying by 1000L happens in long,
     * so the milliseconds do not wrap.
     */
    public static String timedate(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lcc = Long.valueOf(time);
        int i = Integer.parseInt(time);
        return sdr.format(new Date(i * 1000L));

    }


    /**
     * Caches the row's child views, filled once in getView when the row is first inflated.
     */
    class Viewholder {
        TextView medcine_name;
        TextView tv_order_date;
        TextView tv_order_num;
        TextView tv_total;
        TextView contact_phone;
        Button btn_send;
        LinearLayout line_background;
    }

}
