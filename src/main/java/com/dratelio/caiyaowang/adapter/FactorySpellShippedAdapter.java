/*
 * Feeds a list view with shipped group-buy orders, one row per FactorySpellOrder2. Each row shows
 * the express number and product batch beside the usual order details. setData stores the caller's
 * list, and getCount returns 0 while it is null. getView reuses rows through the ViewHolder in the
 * tag, fills the texts, starts a Picasso thumbnail load and writes the rounded total into
 * tv_residue_time. Rows have no click handling.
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
 * 厂家拼团订单 已发货 适配器
 */

public class FactorySpellShippedAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, with no copy, so changes the caller makes to it show
     * on the next getView.
     */
    private List<FactorySpellOrder2> data;
    private BaseApplication application;
    private Activity context;
    private MyProcessDialog myProcessDialog;


    public FactorySpellShippedAdapter(Activity context) {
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
        // Throws while data is null or when i is past the end.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so the ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Only new rows inflate and run the lookups; recycled rows get the holder back from their
        // tag.
        if (view == null) {
            // With a null parent, the root layout parameters from the XML are ignored.
            view = LayoutInflater.from(context).inflate(R.layout.item_factory_spell_shipped, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FactorySpellOrder2 bean = data.get(i);

        String order_number = bean.getOrder_sn();
        long c_time = bean.getC_time();
        String goods_name = bean.getGoods_name();
        String good_id = bean.getGood_id();
        int buy_num = bean.getBuy_num();
        String price = bean.getPrice();
        String sell_price = bean.getSell_price();
        String nickname = bean.getNickname();
        String thumb = bean.getThumb();
        String express_num = bean.getExpress_num();//快递单号
        String order_tip = bean.getOrder_tip();
        holder.tv_title_name.setText(nickname);
        holder.tv_name.setText(goods_name);
        holder.tv_order_number.setText("订单编号：" + order_number);
        // c_time is multiplied by 1000, so it is read as seconds; 1000 becomes 1000000 for
        // DateUtil.
        holder.tv_order_time.setText("下单时间：" + DateUtil.getDateToString(c_time * 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.tv_price.setText("原价：¥" + price);
        holder.tv_spell_price.setText("优惠价：¥" + sell_price);
        holder.tv_buy_num.setText("x" + buy_num);

        // A null express_num or order_tip prints as "null" through string concatenation.
        holder.tv_expressage_number.setText("快递单号：" + express_num);
        holder.tv_product_number.setText("产品批号：" + order_tip);
        // Backslashes are removed after the host is joined, so an escaped path like "\/a\/b.jpg"
        // becomes "/a/b.jpg".
        String thumbUrl = "http://203.0.113.1:80" + thumb;
        thumbUrl = thumbUrl.replace("\\", "");
        // Picasso drops any pending load for this recycled ImageView and uses the same image for
        // the placeholder and the error fallback.
        Picasso.with(context).load(thumbUrl).resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);

        // parseDouble throws if sell_price is null or not a number.
        double spell_price = Double.parseDouble(sell_price);
        double double_all_price = buy_num * spell_price;
        // Two-place rounding followed by parsing back drops trailing zeros. For example, 4 × "2.5"
        // gives 10.0, which formats as "10.00" and shows as "合计：¥10.0". US format symbols always
        // write ".", so the parse succeeds in every locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        String all_price = decimalFormat.format(double_all_price);
        double all_price_double = Double.parseDouble(all_price);
        holder.tv_residue_time.setText("合计：¥" + all_price_double);

        return view;
    }

    /**
     * The ImageViews and TextViews are found once per inflated row, with the order number looked
     * up under the text_order_number id.
     */
    class ViewHolder {
        LinearLayout ll_finish;
        ImageView business_head;
        TextView tv_title_name;
        TextView tv_order_number;
        ImageView img_drug;
        TextView tv_name;
        TextView tv_expressage_number;//快递单号
        TextView tv_product_number;//产品批号
        TextView tv_order_time;
        TextView tv_buy_num;
        TextView tv_price;
        TextView tv_spell_price;
        TextView tv_residue_time;
        TextView tv_all_price;


        public ViewHolder(View v) {
            ll_finish = (LinearLayout) v.findViewById(R.id.ll_finish);
            business_head = (ImageView) v.findViewById(R.id.business_head);
            tv_title_name = (TextView) v.findViewById(R.id.tv_title_name);
            tv_order_number = (TextView) v.findViewById(R.id.text_order_number);
            img_drug = (ImageView) v.findViewById(R.id.img_drug);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_expressage_number = (TextView) v.findViewById(R.id.tv_expressage_number);
            tv_product_number = (TextView) v.findViewById(R.id.tv_product_number);
            tv_order_time = (TextView) v.findViewById(R.id.tv_order_time);
            tv_buy_num = (TextView) v.findViewById(R.id.tv_buy_num);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_spell_price = (TextView) v.findViewById(R.id.tv_spell_price);
            tv_residue_time = (TextView) v.findViewById(R.id.tv_residue_time);
            tv_all_price = (TextView) v.findViewById(R.id.tv_all_price);

        }
    }
}
