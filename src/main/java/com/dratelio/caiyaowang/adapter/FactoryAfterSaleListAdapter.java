/*
 * Shows factory after-sale requests (FactoryAftersaleBean) as rows. Each row has the buyer name,
 * the goods name and thumbnail, the quantity, the batch note, the express number, the order
 * number, the application time and the refund amount. setdata stores the list by reference, and a
 * null list gives no rows. getItem and getItemId return fixed values, so rows are reached only by
 * position. The refund amount gets its label from switchType, which maps the record's from code to
 * a buy-type name. The check button opens FactoryOrderAfterSaleXQActivity with the record's rid as
 * a string extra.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactoryOrderAfterSaleXQActivity;
import com.dratelio.caiyaowang.model.FactoryAftersaleBean;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

//工厂售后列表
public class FactoryAfterSaleListAdapter extends BaseAdapter {
    Activity context;
    List<FactoryAftersaleBean> list;
    public FactoryAfterSaleListAdapter(Activity factoryreturngoods) {
        this.context=factoryreturngoods;
    }

    /**
     * Stores the reference only; a redraw needs notifyDataSetChanged from the caller.
     */
    public void setdata(List<FactoryAftersaleBean> data) {
        this.list=data;
    }

    @Override
    public int getCount() {
        if (list!=null){
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row looks up its views once and keeps them in the tag, and a recycled row reuses
        // that holder.
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_factoryaftersale,null);
            holder = new ViewHolder();
            holder.btn_check = (Button) convertView.findViewById(R.id.btn_check);
            holder.buy_num = (TextView) convertView.findViewById(R.id.buy_num);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.order_sn = (TextView) convertView.findViewById(R.id.order_sn);
            holder.shop_num = (TextView) convertView.findViewById(R.id.shop_num);
            holder.chanpinph = (TextView) convertView.findViewById(R.id.chanpinph);
            holder.kuaididanhao = (TextView) convertView.findViewById(R.id.kuaididanhao);
            holder.medicine_text = (TextView) convertView.findViewById(R.id.medicine_text);
            holder.img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            holder.business_head = (ImageView) convertView.findViewById(R.id.business_head);
            holder.tv_title_name = (TextView) convertView.findViewById(R.id.tv_title_name);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // The quantity is shown after ×, e.g. a buy_num of 2 shows ×2.
        holder.buy_num.setText("×"+list.get(position).getBuy_num());
        holder.chanpinph.setText("产品批号："+list.get(position).getOrder_tip());
        holder.kuaididanhao.setText("快递单号："+list.get(position).getExpress_num());
        // Concatenating with an empty string turns any value into text, and a null name shows as
        // the word null.
        holder.medicine_text.setText(""+list.get(position).getGoods_name());
        holder.order_sn.setText("订单编号："+list.get(position).getOrdernum());
        // c_time is in seconds; the 1000L multiplier gives DateUtil milliseconds in long
        // arithmetic.
        holder.shop_num.setText("申请时间："+DateUtil.getDateToString(list.get(position).getC_time() *1000L,"yyyy-MM-dd HH:mm:ss"));
        int from = list.get(position).getFrom();
        // The label and the amount are joined by a full-width colon, e.g. a from of 2 shows 直采价
        // followed by the colon and the refund amount.
        holder.tv_price.setText(switchType(from)+"："+list.get(position).getRefund_amount());
        holder.tv_title_name.setText(""+list.get(position).getUser_name());

        String thumb = list.get(position).getThumb();
        // The row image is loaded from the goods thumb joined to the host, with backslashes stripped.
        String path = "http://203.0.113.10:80"+thumb;
        path = path.replace("\\","");
        // Width and height are both 105 dp converted to pixels for the current screen, so Picasso
        // decodes the image at cell size before showing it.
        Picasso.with(context).load(path).resize(DisplayUtil.dip2px(
                context, 105), DisplayUtil.dip2px(context, 105)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into( holder.img_drug);
        // A new listener is set on every bind. It reads list when clicked through the captured
        // position, so the rid it sends belongs to whatever record sits at that position then.
        holder.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent check = new Intent(context, FactoryOrderAfterSaleXQActivity.class);
                // The empty-string prefix turns rid into a String, so the detail screen receives
                // it as a String extra.
                check.putExtra("rid", ""+list.get(position).getRid());
                context.startActivity(check);
            }
        });
        return convertView;
    }

    // Maps the order source to its price label
    private String switchType(int type) {
        // Codes 1 to 7 each have their own label; any other value, including 0 or a negative
        // number, falls through to 原价.
        String viewType = "";
        if (type == 1) {
            viewType = "团采价";
        } else if (type == 2) {
            viewType = "直采价";
        } else if (type == 3) {
            viewType = "拼菜价";
        } else if (type == 4) {
            viewType = "急采价";
        } else if (type == 5) {
            viewType = "特采价";
        } else if (type == 6) {
            viewType = "帮采价";
        } else if (type == 7) {
            viewType = "普采价";
        } else {
            viewType = "原价";
        }
        return viewType;
    }

    class ViewHolder{
        private Button btn_check;

        private TextView buy_num;
        private TextView chanpinph;
        private TextView medicine_text;
        private ImageView img_drug;
        private TextView kuaididanhao;
        private TextView order_sn;
        private TextView shop_num;
        private TextView tv_price;
        private ImageView business_head;
        private TextView tv_title_name;
    }
}
