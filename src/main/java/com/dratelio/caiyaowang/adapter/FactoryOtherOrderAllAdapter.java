/*
 * Binds FactoryOtherBean orders to rows of the factory_item_order_all layout. Each row holds four
 * alternative sections, and getView makes at most one of them visible per order. A status_order of
 * 0 selects the completed section when status_shipping is 2 and the process section otherwise; 1
 * selects the already section and 10 the finish section. Any other status leaves all four hidden.
 * Each branch fills its own copies of the buyer, image, quantity, time, labelled price and
 * two-decimal total, and the completed and finish branches also show the express number and the
 * batch text. Rows are cached through a ViewHolder tag, and the price label comes from switchtype.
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

public class FactoryOtherOrderAllAdapter extends BaseAdapter {

    private Activity context;
    private View view;
    private BaseApplication application;
    private MyProcessDialog myProcessDialog;
    private BargainingPop bargainingPop;


    public FactoryOtherOrderAllAdapter(Activity context, View view) {
        this.context = context;
        this.view = view;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        bargainingPop = new BargainingPop(context);
    }

    /**
     * Held by reference and read on every bind. It is null until setData runs, and getCount
     * reports null as zero rows.
     */
    private List<FactoryOtherBean> data;

    /**
     * Only swaps the reference: nothing is copied and no observers are notified here.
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

    /**
     * Throws while data is null or when i is outside the list.
     */
    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    /**
     * Row ids are positions, so they shift when orders are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * All four sections live in one inflated row. Which of them is visible is decided again on
     * each bind from the order's statuses, never from what the recycled row showed.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FactoryOtherOrderAllAdapter.ViewHolder holder;
        // Inflates only when the list offers no recycled row, and attaches the holder as the row's
        // tag so later binds skip the findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.factory_item_order_all, null);
            holder = new FactoryOtherOrderAllAdapter.ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Recycled rows may still show the section of a previous order
        holder.ll_process.setVisibility(View.GONE);
        holder.ll_already.setVisibility(View.GONE);
        holder.ll_completed.setVisibility(View.GONE);
        holder.ll_finish.setVisibility(View.GONE);
        // status_order 0 leads to the shipping check, and 1 and 10 have their own branches. Any
        // other value fails every test, so the row keeps all four sections hidden after the reset
        // above.
        int status_order = data.get(position).getStatus_order();
        if (status_order == 0) {
            // For status 0, only status_shipping 2 selects the completed section. For example,
            // status_order 0 with status_shipping 1 falls to the process section.
            if (data.get(position).getStatus_shipping() == 2) {
                holder.ll_completed.setVisibility(View.VISIBLE);
                holder.medcine_name_completed.setText(data.get(position).getUsername());
                // Builds the image path the same way in every branch: the fixed server prefix plus
                // the thumb, with every backslash removed from the result.
                String url = "http://203.0.113.10:80" + data.get(position).getThumb();
                url = url.replace("\\", "");
                // Picasso scales the image into an 85 dp square and uses zanwu both while loading
                // and on error. Loading into a reused ImageView replaces its earlier request.
                Picasso.with(context)
                        .load(url)
                        .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                        .error(R.mipmap.zanwu)
                        .placeholder(R.mipmap.zanwu)
                        .into(holder.medcine_image_completed);
                holder.buy_num_completed.setText("×" + data.get(position).getBuy_num());
                // c_time is treated as seconds. The long 1000 keeps the multiplication in long
                // arithmetic before DateUtil formats the milliseconds.
                holder.tv_date_completed.setText("下单时间：" + DateUtil.getDateToString(data.get(position).getC_time() * (long) 1000, "yyyy-MM-dd HH:mm:ss"));
                holder.text_price_completed.setText(switchtype(data.get(position).getType()) + data.get(position).getSell_price());
                // Unlike the process and already sections, this section puts the express number in
                // tv_num and moves the order number to text_status_completed.
                holder.tv_num_completed.setText("快递编号：" + data.get(position).getExpress_num());
                holder.tv_name_completed.setText(data.get(position).getGoods_name());
                holder.text_status_completed.setText("订单编号" + data.get(position).getOrder_sn());
                // order_tip is shown as the batch text. Only the completed and finish sections
                // display it.
                holder.tv_batch_completed.setText("产品批号：" + data.get(position).getOrder_tip());
                int num_buy = data.get(position).getBuy_num();
                // sell_price must be a parseable decimal; otherwise NumberFormatException ends the
                // bind. Each branch repeats this calculation.
                double price_all = num_buy * Double.parseDouble(data.get(position).getSell_price());
                // US symbols guarantee a dot separator, so the formatted string parses back. 2 ×
                // 9.99 stays 19.98, while 4 × 2.5 = 10.0 formats as 10.00 and is shown as 10.0
                // after the round trip.
                double price2 = Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price_all));
                holder.text_all_price_comleted.setText("合计：" + price2);
            } else {
                // Every status 0 order whose status_shipping is not 2 lands here, whatever that
                // shipping value is.
                holder.ll_process.setVisibility(View.VISIBLE);
                holder.medcine_name_process.setText(data.get(position).getUsername());
                String url = "http://203.0.113.10:80" + data.get(position).getThumb();
                url = url.replace("\\", "");
                Picasso.with(context)
                        .load(url)
                        .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                        .error(R.mipmap.zanwu)
                        .placeholder(R.mipmap.zanwu)
                        .into(holder.medcine_image_process);
                holder.buy_num_process.setText("×" + data.get(position).getBuy_num());
                holder.tv_date_process.setText("下单时间：" + DateUtil.getDateToString(data.get(position).getC_time() * (long) 1000, "yyyy-MM-dd HH:mm:ss"));
                // When switchtype has no entry for the type, the raw sell_price is shown with no
                // label.
                holder.text_price_process.setText(switchtype(data.get(position).getType()) + data.get(position).getSell_price());

                int num = data.get(position).getType();
                holder.tv_num_process.setText("订单编号：" + data.get(position).getOrder_sn());
                holder.tv_name_process.setText(data.get(position).getGoods_name());

                // Only the process section binds a bargain view. It shows for types 0 and 2, and
                // it is set on both paths because a recycled row may carry the previous order's
                // state.
                switch (data.get(position).getType()) {
                    case 0:
                    case 2://说价按钮
                        holder.text_bargain_process.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.text_bargain_process.setVisibility(View.GONE);
                        break;
                }


                int num_buy = data.get(position).getBuy_num();
                double price_all = num_buy * Double.parseDouble(data.get(position).getSell_price());
                double price2 = Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price_all));
                holder.text_all_price_process.setText("合计：" + price2);
            }

        } else if (status_order == 1) {
            // For status_order 1, tv_num carries the order number, and no express number or batch
            // text is shown.
            holder.ll_already.setVisibility(View.VISIBLE);
            holder.medcine_name_already.setText(data.get(position).getUsername());
            String url = "http://203.0.113.10:80" + data.get(position).getThumb();
            url = url.replace("\\", "");
            Picasso.with(context)
                    .load(url)
                    .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.medcine_image_already);
            holder.buy_num_already.setText("×" + data.get(position).getBuy_num());
            holder.tv_date_already.setText("下单时间：" + DateUtil.getDateToString(data.get(position).getC_time() * (long) 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.text_price_already.setText(switchtype(data.get(position).getType()) + data.get(position).getSell_price());

            int num = data.get(position).getType();
            holder.tv_num_already.setText("订单编号：" + data.get(position).getOrder_sn());
            holder.tv_name_already.setText(data.get(position).getGoods_name());


            // Same quantity × price total as the other branches, written to this section's own
            // view.
            int num_buy = data.get(position).getBuy_num();
            double price_all = num_buy * Double.parseDouble(data.get(position).getSell_price());
            double price2 = Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price_all));
            holder.tv_all_price_already.setText("合计：" + price2);
        } else if (status_order == 10) {
            holder.ll_finish.setVisibility(View.VISIBLE);
            holder.medcine_name_finish.setText(data.get(position).getUsername());
            String url = "http://203.0.113.10:80" + data.get(position).getThumb();
            url = url.replace("\\", "");
            Picasso.with(context)
                    .load(url)
                    .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.medcine_image_finish);
            holder.buy_num_finish.setText("×" + data.get(position).getBuy_num());
            holder.tv_date_finish.setText("下单时间：" + DateUtil.getDateToString(data.get(position).getC_time() * (long) 1000, "yyyy-MM-dd HH:mm:ss"));
            holder.text_price_finish.setText(switchtype(data.get(position).getType()) + data.get(position).getSell_price());
            holder.tv_num_finish.setText("快递单号：" + data.get(position).getExpress_num());
            holder.tv_name_finish.setText(data.get(position).getGoods_name());
            holder.tv_status_finish.setText("订单编号：" + data.get(position).getOrder_sn());
            holder.tv_batch_finish.setText("产品批号：" + data.get(position).getOrder_tip());

            int num_buy = data.get(position).getBuy_num();
            double price_all = num_buy * Double.parseDouble(data.get(position).getSell_price());
            // Same two-decimal round trip as the other branches, written to the finish total.
            double price2 = Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price_all));
            holder.text_all_price_finish.setText("合计：" + price2);
        }

        // The returned view always had its four sections reset first, so at most one is visible.
        return view;
    }

    /**
     * Caches the views of all four sections. Each group is looked up once per inflated row and
     * reused for every order later bound to that row.
     */
    class ViewHolder {
        TextView medcine_name_process;
        ImageView medcine_image_process;
        TextView tv_name_process;
        TextView tv_num_process;
        TextView tv_date_process;
        TextView text_price_process;

        TextView text_bargain_process;
        TextView buy_num_process;
        LinearLayout ll_process;

        TextView text_all_price_process;

        TextView medcine_name_already;
        ImageView medcine_image_already;
        TextView tv_name_already;
        TextView tv_num_already;
        TextView tv_date_already;
        TextView text_price_already;
        TextView buy_num_already;
        LinearLayout ll_already;
        TextView tv_all_price_already;
        TextView medcine_name_completed;
        ImageView medcine_image_completed;
        TextView tv_name_completed;
        TextView tv_num_completed;
        TextView tv_date_completed;
        TextView text_price_completed;
        TextView buy_num_completed;
        LinearLayout ll_completed;
        TextView text_status_completed;
        TextView tv_batch_completed;
        TextView text_all_price_comleted;

        TextView medcine_name_finish;
        ImageView medcine_image_finish;
        TextView tv_name_finish;
        TextView tv_num_finish;
        TextView tv_date_finish;
        TextView text_price_finish;
        TextView buy_num_finish;
        TextView btn_send_finish;
        LinearLayout ll_finish;
        TextView tv_status_finish;
        TextView tv_batch_finish;
        TextView text_all_price_finish;
        TextView text_bargain_already;
        TextView text_bargain_finish;


        /**
         * Looks up every view by id in the inflated row. An id missing from factory_item_order_all
         * leaves its field null, and the first setText or setVisibility on that field throws.
         */
        public ViewHolder(View view1) {

            medcine_name_process = (TextView) view1.findViewById(R.id.medcine_name_process);
            medcine_image_process = (ImageView) view1.findViewById(R.id.medcine_image_process);
            tv_name_process = (TextView) view1.findViewById(R.id.tv_name_process);
            tv_num_process = (TextView) view1.findViewById(R.id.tv_num_process);
            tv_date_process = (TextView) view1.findViewById(R.id.tv_date_process);
            text_price_process = (TextView) view1.findViewById(R.id.text_price_process);
            text_bargain_process = (TextView) view1.findViewById(R.id.text_bargain_process);
            buy_num_process = (TextView) view1.findViewById(R.id.buy_num_process);
            // Section containers are found by Line_* ids and stored in the ll_* fields that
            // getView toggles.
            ll_process = (LinearLayout) view1.findViewById(R.id.Line_process);
            text_all_price_process = (TextView) view1.findViewById(R.id.text_all_price_process);


            medcine_name_already = (TextView) view1.findViewById(R.id.medcine_name_already);
            medcine_image_already = (ImageView) view1.findViewById(R.id.medcine_image_already);
            tv_name_already = (TextView) view1.findViewById(R.id.tv_name_already);
            tv_num_already = (TextView) view1.findViewById(R.id.tv_num_already);
            tv_date_already = (TextView) view1.findViewById(R.id.tv_date_already);
            text_price_already = (TextView) view1.findViewById(R.id.text_price_already);
            buy_num_already = (TextView) view1.findViewById(R.id.buy_num_already);
            ll_already = (LinearLayout) view1.findViewById(R.id.Line_already);
            tv_all_price_already = (TextView) view1.findViewById(R.id.tv_all_price_already);
            medcine_name_completed = (TextView) view1.findViewById(R.id.medcine_name_completed);
            medcine_image_completed = (ImageView) view1.findViewById(R.id.medcine_image_completed);
            tv_name_completed = (TextView) view1.findViewById(R.id.tv_name_completed);
            tv_num_completed = (TextView) view1.findViewById(R.id.tv_num_completed);
            tv_date_completed = (TextView) view1.findViewById(R.id.tv_date_completed);
            text_price_completed = (TextView) view1.findViewById(R.id.text_price_completed);
            buy_num_completed = (TextView) view1.findViewById(R.id.buy_num_completed);
            ll_completed = (LinearLayout) view1.findViewById(R.id.Line_completed);
            text_status_completed = (TextView) view1.findViewById(R.id.text_status_completed);
            tv_batch_completed = (TextView) view1.findViewById(R.id.tv_batch_completed);
            // The field and the id both use the spelling comleted, so renaming one requires
            // renaming the other.
            text_all_price_comleted = (TextView) view1.findViewById(R.id.text_all_price_comleted);


            medcine_name_finish = (TextView) view1.findViewById(R.id.medcine_name_finish);
            medcine_image_finish = (ImageView) view1.findViewById(R.id.medcine_image_finish);
            tv_name_finish = (TextView) view1.findViewById(R.id.tv_name_finish);
            tv_num_finish = (TextView) view1.findViewById(R.id.tv_num_finish);
            tv_date_finish = (TextView) view1.findViewById(R.id.tv_date_finish);
            text_price_finish = (TextView) view1.findViewById(R.id.text_price_finish);
            buy_num_finish = (TextView) view1.findViewById(R.id.buy_num_finish);
            btn_send_finish = (TextView) view1.findViewById(R.id.btn_send_finish);
            ll_finish = (LinearLayout) view1.findViewById(R.id.Line_finish);
            tv_status_finish = view1.findViewById(R.id.tv_status_finish);
            tv_batch_finish = view1.findViewById(R.id.tv_batch_finish);
            text_all_price_finish = view1.findViewById(R.id.text_all_price_finish);


        }
    }

    /**
     * Same mapping as the processed-orders adapter. Types 0 and 2 share a label, as do 7 and 10,
     * and unlisted types such as 8 return an empty string, so the price shows with no label.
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
