/*
 * Fills a ListView with one row per processed order, taking OrderProcessed records handed in
 * through setData and binding each to an inflated item_order_already layout. getCount and getView
 * both read the shared data field, so the list stays empty until setData supplies one. getView
 * recycles rows through a ViewHolder stored as the view tag. It formats the order number, creation
 * time and a status label, loads two images with Picasso, and calls switchtype to pick the price
 * label and toggle the bar. The choosefiction field is scratch state that switchtype overwrites on
 * every call.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAlreadyAdapter extends BaseAdapter
{
    /**
     * Used to inflate rows and as the Picasso and screen-density context for every row.
     */
    private Context context;
    /**
     * May stay null until setData is called; getCount treats null as zero rows.
     */
    private List<OrderProcessed> data;
    private String choosefiction;
    private BaseApplication application;

    public OrderAlreadyAdapter(Context context)
    {
        this.context = context;
    }


    /**
     * Keeps a reference to the given list rather than a copy, so later changes to that list show
     * up the next time rows are bound.
     */
    public void setData(List<OrderProcessed> data)
    {
        this.data = data;
    }

    public void setApplication(BaseApplication application)
    {
        this.application = application;
    }

    @Override
    public int getCount()
    {
        if (data == null)
            return 0;
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Assumes position is within getCount; with null data or an out-of-range index the list
        // lookup throws.
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row index doubles as the id, so an id follows the position and not the order if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewholder;
        // A null convertView means no recycled row is available. A fresh row is then inflated and
        // its child views are looked up once and cached in the tag; otherwise the cached holder is
        // reused.
        if (convertView == null)
        {
            // Inflated with a null parent, so the inflater does not apply layout params from the
            // XML root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_already, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else
        {
            viewholder = (ViewHolder) convertView.getTag();
        }
        OrderProcessed orderProcessed = data.get(position);//数据呈现数据，模型用set，get赋值（局部变量）

        String goods_name = orderProcessed.getGoods_name();    //药品名称
        String goods_spec = orderProcessed.getGoods_spec(); //药品规格
        orderProcessed.getBuy_num();
        int status_order = orderProcessed.getStatus_order();//状态
        long c_time = orderProcessed.getC_time();          //创建时间
        String order_sn = orderProcessed.getOrder_sn();    //订单编号
        viewholder.tv_order_number.setText("订单编号："+order_sn);
        // c_time is scaled from seconds to milliseconds in long arithmetic before formatting. For
        // example, 1500000000 becomes 1500000000000.
        viewholder.tv_order_time.setText("创建时间："+DateUtil.getDateToString(1000L*c_time,"yyyy-MM-dd HH:mm:ss"));
        // Status codes 0 to 5 and 10 each map to a label; any other code, such as 6, leaves the
        // label empty.
        String status = "";
        if (status_order == 0) {
            status = "处理中";
        } else if (status_order == 1) {
            status = "交易已取消";
        } else if (status_order == 2) {
            status = "退款中";
        }else if (status_order == 3){
            status = "退款成功";
        }else if (status_order == 4){
            status = "退款失败";
        }else if (status_order == 5){
            status = "交易关闭";
        }else if (status_order == 10){
            status = "已完成";
        }
        // Reads the same list element again to get its purchase type, which later drives
        // switchtype.
        int type = data.get(position).getType();



        //数据
        viewholder.medicine_text.setText(goods_name);
        viewholder.Specifications_text.setText(goods_spec);

        viewholder.Direct_price_text.setText(orderProcessed.getPrice());
        viewholder.shop_num.setText("×"+orderProcessed.getBuy_num());
        viewholder.text_state.setText(status);
        viewholder.tv_title_name.setText(orderProcessed.getBname());


        // Both images are resized to pixel sizes converted from dp, so Picasso decodes a bitmap
        // sized to the view. zanwu shows while loading and when loading fails.
        Picasso.with(context).load(orderProcessed.getBlogo()).resize(DisplayUtil.dip2px(context,21f),DisplayUtil.dip2px(context,21f)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.business_head);
        // The thumb path is appended to a fixed prefix, then every backslash is stripped. For
        // example, \/upload\/a.jpg becomes /upload/a.jpg.
        String url = "http://203.0.113.10:80"+orderProcessed.getThumb();
        url = url.replace("\\","");

        Picasso.with(context).load(url).resize(DisplayUtil.dip2px(context,85f),DisplayUtil.dip2px(context,85f)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.img_drug);
        viewholder.text_total_price.setText(orderProcessed.getPrice()+"");
        // Passing rel_bar lets switchtype show or hide the bar for this row as well as return the
        // label text.
        viewholder.classify_price.setText(switchtype(type, viewholder.rel_bar));
        // When is_agree is 0, the bargaining field shows the talking price and the direct field
        // shows the sell price; any other value swaps the two. Both branches replace the price
        // written into Direct_price_text earlier.
        if (orderProcessed.getIs_agree() == 0) {
            viewholder.bargaining_price_text.setText(orderProcessed.getTalking_price() + "");
            viewholder.Direct_price_text.setText(orderProcessed.getSell_price() + "");

        } else {
            viewholder.bargaining_price_text.setText(orderProcessed.getSell_price() + "");
            viewholder.Direct_price_text.setText(orderProcessed.getTalking_price() + "");

        }


        return convertView;
    }













    /**
     * Returns the price label for a purchase type and shows rel_bar only for types 0 and 2. Every
     * type sets rel_bar's visibility, since the row may be recycled from one with a
     * different type. Unlisted types such as 8 get an empty label.
     */
    public String switchtype(int type, View rel_bar) {
        switch (type) {


            case 0:
                choosefiction = "直采价：";
                rel_bar.setVisibility(View.VISIBLE);

                break;
            case 1:
                choosefiction = "团采价：";
                rel_bar.setVisibility(View.GONE);

                break;
            case 2:
                choosefiction = "直采价：";
                rel_bar.setVisibility(View.VISIBLE);

                break;
            case 3:
                choosefiction = "拼采价：";
                rel_bar.setVisibility(View.GONE);

                break;

            case 4:
                choosefiction = "急采价：";
                rel_bar.setVisibility(View.GONE);


                break;
            case 5:
                choosefiction = "特采价：";
                rel_bar.setVisibility(View.GONE);

                break;
            case 6:
                choosefiction = "帮采价：";
                rel_bar.setVisibility(View.GONE);

                break;
            case 7:
                choosefiction = "普采价：";
                rel_bar.setVisibility(View.GONE);
                break;
            case 9:
                choosefiction = "零售价：";
                rel_bar.setVisibility(View.GONE);

                break;
            default:
                choosefiction = "";
                rel_bar.setVisibility(View.GONE);
                break;
        }

        // Returns the field just written, so the same label also stays in choosefiction until the
        // next call.
        return choosefiction;
    }





    //查找对象类
    class ViewHolder
    {
        /**
         * Each field is filled once per inflated row in the constructor and reused every time that
         * row is recycled.
         */
        ImageView business_head, img_drug;
        TextView Direct_price_text, classify_price;
        TextView tv_title_name, medicine_text, Specifications_text;
        TextView bargaining_price_text;
        TextView shop_num, text_total_price;
        TextView text_state;
        TextView tv_order_number;
        TextView tv_order_time;

        RelativeLayout rel_bar;

        /**
         * Each field is a cast on findViewById. If the layout lacks one of these ids, the field
         * stays null and the later setText or setVisibility on it throws.
         */
        public ViewHolder(View convertView)
        {
            business_head = (ImageView) convertView.findViewById(R.id.business_head);
            img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            text_state = (TextView) convertView.findViewById(R.id.text_state);
            medicine_text = (TextView) convertView.findViewById(R.id.medicine_text);
            Specifications_text = (TextView) convertView.findViewById(R.id.Specifications_text);
            Direct_price_text = (TextView) convertView.findViewById(R.id.Direct_price_text);//价格值
            //bargaining_price_text是竞价时的价格
            bargaining_price_text = (TextView) convertView.findViewById(R.id.bargaining_price_text);
            //shop_num是要显示数量
            shop_num = (TextView) convertView.findViewById(R.id.shop_num);
            //商家名字
            tv_title_name = (TextView) convertView.findViewById(R.id.tv_title_name);
            text_total_price = (TextView) convertView.findViewById(R.id.text_total_price);

            // switchtype sets this container's visibility on every bind, so a recycled row never
            // keeps the previous row's state.
            rel_bar = (RelativeLayout) convertView.findViewById(R.id.rel_bar);
            classify_price = (TextView) convertView.findViewById(R.id.classify_price);
            tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
            tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);

        }
    }


}
