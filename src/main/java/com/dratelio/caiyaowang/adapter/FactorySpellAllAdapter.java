/*
 * Binds FactorySpellOrder2 orders to rows of a single layout that carries three panels. For each
 * row, getView picks one panel from the order and shipping status and fills only that panel's
 * views. setData supplies the list, and getView does all binding through a ViewHolder that caches
 * the views of every panel. A visible panel shows the buyer nickname, goods name, order number,
 * order time, original and discounted price, quantity and a computed total, and loads the goods
 * thumbnail with Picasso. The shipped and finished panels also show the express number and the
 * order_tip value.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactorySpellOrder2;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Each row inflates one layout holding three panels (processed, shipped, finished), and getView
 * shows at most one of them according to the order and shipping status.
 */
public class FactorySpellAllAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, to start Picasso loads and to convert dp sizes to pixels.
     */
    private Activity context;
    /**
     * Null until setData runs; getCount then reports zero rows, so getView is not asked for any
     * position.
     */
    private List<FactorySpellOrder2> data;
    private MyProcessDialog myProcessDialog;
    private BaseApplication application;

    public FactorySpellAllAdapter(Activity context) {
        this.context=context;
        this.myProcessDialog = new MyProcessDialog(context);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here. The list view
     * redraws only after notifyDataSetChanged is called.
     */
    public void setData(List<FactorySpellOrder2> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data==null) {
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
        // Row ids are plain positions, so they identify a slot rather than an order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, so a reused view may still show a different panel from the order it
        // displayed before. Each branch below therefore sets the visibility of all three panels.
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_spell_all, null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        FactorySpellOrder2 factorySpellOrder=data.get(position);
        int status_shipping=factorySpellOrder.getStatus_shipping();
        int status_order=factorySpellOrder.getStatus_order();
        // Order status 0 with shipping status below 2 selects the processed panel, and 0 with
        // shipping 2 selects the shipped panel. Order status 10 selects the finished panel
        // whatever the shipping status. Any other combination hides all three panels.
        if (status_order==0 && status_shipping<2) {
            //已处理
            holder.ll_processed.setVisibility(View.VISIBLE);
            // Hiding the other two panels keeps a recycled row from showing two panels at once.
            holder.ll_shipped.setVisibility(View.GONE);
            holder.ll_finish.setVisibility(View.GONE);
            String order_sn=factorySpellOrder.getOrder_sn();
            long c_time=factorySpellOrder.getC_time();
            String goods_name=factorySpellOrder.getGoods_name();
            factorySpellOrder.getGood_id();
            int buy_num=factorySpellOrder.getBuy_num();
            String price=factorySpellOrder.getPrice();
            String sell_price=factorySpellOrder.getSell_price();
            String nickname=factorySpellOrder.getNickname();
            String thumb=factorySpellOrder.getThumb();
            //赋值
            holder.tv_title_name.setText(nickname);
            holder.tv_name.setText(goods_name);
            holder.tv_order_number.setText("订单编号："+order_sn);
            // c_time is a long, so multiplying by 1000 cannot overflow int range before formatting
            // with the yyyy-MM-dd HH:mm:ss pattern.
            holder.tv_order_time.setText("下单时间："+ DateUtil.getDateToString(c_time*1000,"yyyy-MM-dd HH:mm:ss"));
            // The original and discounted prices are shown as raw strings; only the total below is
            // rounded.
            holder.tv_price.setText("原价：¥"+price);
            holder.tv_spell_price.setText("优惠价：¥"+sell_price);
            holder.tv_buy_num.setText("x"+buy_num);
            // The image URL is a fixed host prefix plus the thumb path. Every backslash is then
            // removed, so a thumb of "\/upload\/a.jpg" ends up as "/upload/a.jpg" after the host.
            String photo_url="http://203.0.113.10:80" + thumb;
            String url=photo_url.replace("\\","");
            // Picasso decodes the image at 85 dp square, converted to pixels, and shows the zanwu
            // drawable while loading and on failure. Because it targets the holder's ImageView, a
            // new request on a recycled row replaces the earlier one for the same view.
            Picasso.with(context).load(url)
                    .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.img_drug);
            // sell_price must parse as a number. Otherwise parseDouble throws
            // NumberFormatException and binding this row fails.
            double price_double=Double.parseDouble(sell_price);
            double price_pay=price_double*buy_num;
            // Locale.US fixes the decimal separator to a dot, so parseDouble can read the
            // formatted text back. Under a locale that formats with a comma, that parse would
            // fail.
            DecimalFormat decimalFormat=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            String price_all_s = decimalFormat.format(price_pay);
            // Rounding to two places and parsing back changes how the total is displayed. For
            // example, sell_price 12.5 with buy_num 3 gives 37.5, formats as "37.50", parses to
            // 37.5 and shows as 合计：¥37.5. Likewise, 10.333 with 3 rounds to "31.00" and shows as
            // 31.0.
            double price_all=Double.parseDouble(price_all_s);
            holder.tv_price_processed.setText("合计：¥"+price_all);
        }else if(status_order==0 && status_shipping==2){
            holder.ll_processed.setVisibility(View.GONE);
            // This branch shows the shipped panel. It writes the same fields as the processed
            // panel, plus the express number and order_tip, into the views with the _shipped
            // suffix.
            holder.ll_shipped.setVisibility(View.VISIBLE);
            holder.ll_finish.setVisibility(View.GONE);
            String order_sn=factorySpellOrder.getOrder_sn();
            long c_time=factorySpellOrder.getC_time();
            String goods_name=factorySpellOrder.getGoods_name();
            factorySpellOrder.getGood_id();
            int buy_num=factorySpellOrder.getBuy_num();
            String price=factorySpellOrder.getPrice();
            String sell_price=factorySpellOrder.getSell_price();
            String nickname=factorySpellOrder.getNickname();
            String thumb=factorySpellOrder.getThumb();
            String express_num=factorySpellOrder.getExpress_num();
            String order_tip=factorySpellOrder.getOrder_tip();
            holder.tv_title_name_shipped.setText(nickname);
            holder.tv_name_shipped.setText(goods_name);
            holder.text_order_number_shipped.setText("订单编号："+order_sn);
            holder.tv_order_time_shipped.setText("下单时间："+DateUtil.getDateToString(c_time*1000,"yyyy-MM-dd HH:mm:ss"));
            holder.tv_price_shipped.setText("原价：¥"+price);
            holder.tv_spell_price_shipped.setText("优惠价：¥"+sell_price);
            holder.tv_buy_num_shipped.setText("x"+buy_num);
            holder.tv_expressage_number_shipped.setText("快递单号："+express_num);
            holder.tv_product_number_shipped.setText("产品批号："+order_tip);
            // The total is computed as in the processed branch, and sell_price must again be
            // numeric.
            double price_double=Double.parseDouble(sell_price);
            double price_pay=price_double*buy_num;
            DecimalFormat decimalFormat=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            String price_all_s = decimalFormat.format(price_pay);
            double price_all=Double.parseDouble(price_all_s);
            holder.tv_allprice_shipped.setText("合计：¥"+price_all);
            // The thumbnail URL is built the same way as in the processed branch, but loaded into
            // the shipped panel's image view.
            String photo_url="http://203.0.113.10:80" + thumb;
            String url=photo_url.replace("\\","");
            Picasso.with(context).load(url)
                    .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.img_drug_shipped);
        }else if(status_order==10){
            //已完成
            holder.ll_processed.setVisibility(View.GONE);
            // This branch shows the finished panel. It fills the views with the _finish suffix
            // with the same data as the shipped branch.
            holder.ll_shipped.setVisibility(View.GONE);
            holder.ll_finish.setVisibility(View.VISIBLE);
            String order_sn=factorySpellOrder.getOrder_sn();
            long c_time=factorySpellOrder.getC_time();
            String goods_name=factorySpellOrder.getGoods_name();
            factorySpellOrder.getGood_id();
            int buy_num=factorySpellOrder.getBuy_num();
            String price=factorySpellOrder.getPrice();
            String sell_price=factorySpellOrder.getSell_price();
            String nickname=factorySpellOrder.getNickname();
            String thumb=factorySpellOrder.getThumb();
            String express_num=factorySpellOrder.getExpress_num();
            String order_tip=factorySpellOrder.getOrder_tip();
            holder.tv_title_name_finish.setText(nickname);
            holder.tv_name_finish.setText(goods_name);
            holder.text_order_number_finish.setText("订单编号："+order_sn);
            holder.tv_order_time_finish.setText("下单时间："+DateUtil.getDateToString(c_time*1000,"yyyy-MM-dd HH:mm:ss"));
            holder.tv_price_finish.setText("原价：¥"+price);
            holder.tv_spell_price_finish.setText("优惠价：¥"+sell_price);
            holder.tv_buy_num_finish.setText("x"+buy_num);
            holder.tv_expressage_number_finish.setText("快递单号："+express_num);
            holder.tv_product_number_finish.setText("产品批号："+order_tip);
            double price_double=Double.parseDouble(sell_price);
            double price_pay=price_double*buy_num;
            // The US-locale formatter again lets the rounded text parse back as a double.
            DecimalFormat decimalFormat=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            String price_all_s = decimalFormat.format(price_pay);
            double price_all=Double.parseDouble(price_all_s);
            holder.tv_allprice_finish.setText("合计：¥"+price_all);
            String photo_url="http://203.0.113.10:80" + thumb;
            String url=photo_url.replace("\\","");
            Picasso.with(context).load(url)
                    .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.img_drug_finish);
        }else{
            // No panel applies, so all three are hidden. Their views are not rewritten and may
            // still hold text from an earlier order on a recycled row; that text stays invisible.
            holder.ll_processed.setVisibility(View.GONE);
            holder.ll_shipped.setVisibility(View.GONE);
            holder.ll_finish.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches every looked-up view for one inflated row and is kept in the row's tag. Fields
     * without a suffix belong to the processed panel; fields ending in _shipped or _finish belong
     * to the other two.
     */
    class ViewHolder{
        LinearLayout ll_processed;//已处理
        ImageView business_head;
        TextView tv_title_name;
        TextView text_state;
        ImageView img_drug;
        TextView tv_name;
        TextView tv_order_number;
        TextView tv_buy_num;
        TextView tv_order_time;
        TextView tv_price;
        TextView tv_spell_price;
        TextView tv_shipped;
        TextView tv_price_processed;
        LinearLayout ll_shipped;
        ImageView business_head_shipped;
        TextView tv_title_name_shipped;
        TextView text_order_number_shipped;
        ImageView img_drug_shipped;
        TextView tv_name_shipped;
        TextView tv_expressage_number_shipped;
        TextView tv_product_number_shipped;
        TextView tv_order_time_shipped;
        TextView tv_buy_num_shipped;
        TextView tv_price_shipped;
        TextView tv_spell_price_shipped;
        LinearLayout ll_finish;//已完成
        ImageView business_head_finish;
        TextView tv_title_name_finish;
        TextView text_order_number_finish;
        ImageView img_drug_finish;
        TextView tv_name_finish;
        TextView tv_expressage_number_finish;
        TextView tv_product_number_finish;
        TextView tv_order_time_finish;
        TextView tv_buy_num_finish;
        TextView tv_price_finish;
        TextView tv_spell_price_finish;
        TextView text_state_finish;
        TextView tv_allprice_finish;
        TextView tv_allprice_shipped;
        public ViewHolder(View convertView){
            //已处理
            ll_processed= (LinearLayout) convertView.findViewById(R.id.ll_processed);
            business_head= (ImageView) convertView.findViewById(R.id.business_head);
            tv_title_name= (TextView) convertView.findViewById(R.id.tv_title_name);
            text_state= (TextView) convertView.findViewById(R.id.text_state);
            img_drug= (ImageView) convertView.findViewById(R.id.img_drug);
            tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            tv_order_number= (TextView) convertView.findViewById(R.id.tv_order_number);
            tv_buy_num= (TextView) convertView.findViewById(R.id.tv_buy_num);
            tv_order_time= (TextView) convertView.findViewById(R.id.tv_order_time);
            tv_price= (TextView) convertView.findViewById(R.id.tv_price);
            tv_spell_price= (TextView) convertView.findViewById(R.id.tv_spell_price);
            tv_shipped= (TextView) convertView.findViewById(R.id.tv_shipped);
            // tv_price_processed is the processed panel's total label, written with the rounded
            // sum in the first branch of getView.
            tv_price_processed= (TextView) convertView.findViewById(R.id.tv_price_processed);
            ll_shipped= (LinearLayout) convertView.findViewById(R.id.ll_shipped);
            business_head_shipped= (ImageView) convertView.findViewById(R.id.business_head_shipped);
            tv_title_name_shipped= (TextView) convertView.findViewById(R.id.tv_title_name_shipped);
            text_order_number_shipped= (TextView) convertView.findViewById(R.id.text_order_number_shipped);
            img_drug_shipped= (ImageView) convertView.findViewById(R.id.img_drug_shipped);
            tv_name_shipped= (TextView) convertView.findViewById(R.id.tv_name_shipped);
            tv_expressage_number_shipped= (TextView) convertView.findViewById(R.id.tv_expressage_number_shipped);
            tv_product_number_shipped= (TextView) convertView.findViewById(R.id.tv_product_number_shipped);
            tv_order_time_shipped= (TextView) convertView.findViewById(R.id.tv_order_time_shipped);
            tv_buy_num_shipped= (TextView) convertView.findViewById(R.id.tv_buy_num_shipped);
            tv_price_shipped= (TextView) convertView.findViewById(R.id.tv_price_shipped);
            tv_spell_price_shipped= (TextView) convertView.findViewById(R.id.tv_spell_price_shipped);
            //已完成
            ll_finish= (LinearLayout) convertView.findViewById(R.id.ll_finish);
            business_head_finish= (ImageView) convertView.findViewById(R.id.business_head_finish);
            tv_title_name_finish= (TextView) convertView.findViewById(R.id.tv_title_name_finish);
            text_order_number_finish= (TextView) convertView.findViewById(R.id.text_order_number_finish);
            img_drug_finish= (ImageView) convertView.findViewById(R.id.img_drug_finish);
            tv_name_finish= (TextView) convertView.findViewById(R.id.tv_name_finish);
            tv_expressage_number_finish= (TextView) convertView.findViewById(R.id.tv_expressage_number_finish);
            tv_product_number_finish= (TextView) convertView.findViewById(R.id.tv_product_number_finish);
            tv_order_time_finish= (TextView) convertView.findViewById(R.id.tv_order_time_finish);
            tv_buy_num_finish= (TextView) convertView.findViewById(R.id.tv_buy_num_finish);
            tv_price_finish= (TextView) convertView.findViewById(R.id.tv_price_finish);
            tv_spell_price_finish= (TextView) convertView.findViewById(R.id.tv_spell_price_finish);
            text_state_finish= (TextView) convertView.findViewById(R.id.text_state_finish);
            // The totals for the finished and shipped panels are looked up last, and each is
            // written only in its own branch of getView.
            tv_allprice_finish= (TextView) convertView.findViewById(R.id.tv_allprice_finish);
            tv_allprice_shipped= (TextView) convertView.findViewById(R.id.tv_allprice_shipped);
        }

    }

}
