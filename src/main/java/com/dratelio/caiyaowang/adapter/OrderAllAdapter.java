/*
 * Binds a list of OrderProcessed records to rows of an Android list. Each row layout holds four
 * alternative groups of views, and at most one group is shown per row. getView hides all four
 * groups, then picks one from status_order (and, for status 0, from status_shipping), and fills it
 * with images, texts, a price label and two prices. switchtype supplies the label and sets a
 * view's visibility by order type. Rows are recycled through a ViewHolder kept in the view tag, so
 * every bind must reset what an earlier order set. The list comes from setData, and one bargain
 * popup built in the constructor is shared by every row.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.popupwindow.BargainingPop;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for an AdapterView such as a ListView. The framework asks getCount for the row count and
 * then calls getView for each visible position, passing back old rows to reuse.
 */
public class OrderAllAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because the bargain click reads and writes
     * this activity's window attributes.
     */
    private Activity context;
    private List<OrderProcessed> data;
    /**
     * A single popup instance for the whole adapter. Each click loads the clicked order into it
     * with setData before showing it.
     */
    private BargainingPop bargainingPop;
    /**
     * Scratch slot for the label chosen by switchtype. It is overwritten on every call, and
     * getView uses only the returned value.
     */
    private String choosefiction;
    private BaseApplication application;
    /**
     * Anchor for showAtLocation. With Gravity.CENTER and zero offsets, the popup is centred in the
     * window that holds this view.
     */
    private View view;

    public OrderAllAdapter(Activity context,View view) {
        this.context = context;
        this.view = view;
        application = (BaseApplication) BaseApplication.getInstance();
        // Built once, so all rows and all clicks reuse the same popup instead of creating one per
        // click.
        bargainingPop = new BargainingPop(context);
    }

    /**
     * Stores the list by reference, without copying it or notifying anyone. The caller must call
     * notifyDataSetChanged for the list to redraw. A null list makes the adapter report zero rows.
     */
    public void setData(List<OrderProcessed> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Treats a missing list as empty, so the adapter can be attached before setData is called.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Has no null or range check, so it is valid only for 0 <= position < getCount().
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created only when a new row is inflated, and it is stored in the row's tag.
        // Recycled rows fetch it back, so findViewById runs once per inflated row rather than once
        // per bind.
        if (convertView == null) {
            //加载全部item布局
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_all, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four groups are hidden first because a recycled row may still show the group of its
        // previous order; the branches below reveal exactly one. A status_order other than 0, 1 or
        // 10 matches no branch, so the row shows none of the four groups.
        holder.ll_processed.setVisibility(View.GONE);
        holder.ll_finish.setVisibility(View.GONE);
        holder.ll_already.setVisibility(View.GONE);
        holder.ll_compted.setVisibility(View.GONE);
        // Safe to index because the list only requests positions below getCount, which is this
        // list's size.
        OrderProcessed orderProcessed = data.get(position);

        String medicine = orderProcessed.getGoods_name();//药品名称
        String Specifications = orderProcessed.getGoods_spec();//规格
        int num = orderProcessed.getBuy_num();//数量
        int status_order = orderProcessed.getStatus_order();
        // Status 0 splits again on shipping status. A value of 2 or more fills the compted group;
        // anything below 2, such as 0 or 1, fills the processed group.
        if (status_order == 0) {
            int p = orderProcessed.getStatus_shipping();
            if (p >= 2) {
                //待收货
                holder.ll_compted.setVisibility(View.VISIBLE);
                // The thumb path is appended to a fixed host prefix, and then every backslash in
                // the whole string is removed. For example, a path such as \/img\/a.jpg becomes
                // /img/a.jpg.
                String img_url = "http://203.0.113.10:80" + orderProcessed.getThumb();
                String newUrl = img_url.replace("\\", "");

                // Picasso loads in the background and uses the same drawable as both placeholder
                // and error image. The bitmap is decoded at 85 dp square, converted to pixels by
                // dip2px, so the view shows the placeholder until the load finishes or fails.
                Picasso.with(context).load(newUrl)
                        .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                        .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug_compted);
                // The business logo URL is loaded exactly as given, with no host prefix and no
                // backslash removal, at 21 dp square.
                Picasso.with(context).load(orderProcessed.getBlogo())
                        .resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                        .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.business_head_compted);
                holder.text_state_compted.setText("待收货");
                holder.medicine_text_compted.setText(medicine);
                holder.Specifications_text_compted.setText(Specifications);
                holder.Direct_price_text_compted.setText(""+orderProcessed.getPrice());
                holder.shop_num_compted.setText("×"+orderProcessed.getBuy_num());
                // switchtype returns the label for zhicaijia and, in the same call, sets
                // rel_bbb_compted's visibility for this order's type.
                holder.zhicaijia_compted.setText(switchtype(orderProcessed.getType(), holder.rel_bbb_compted, null));
                holder.tv_title_name_compted.setText(orderProcessed.getBname());
                holder.text_total_price_bar_compted.setText("" + orderProcessed.getPrice());
                holder.tv_order_compted.setText("订单编号：" + orderProcessed.getOrder_sn());
                // c_time is multiplied by 1000 to turn seconds into the milliseconds the formatter
                // expects. The long literal makes the product a long: for a c_time of
                // 1,500,000,000, the int product would pass 2,147,483,647 and wrap.
                holder.tv_order_time_compted.setText("创建时间：" + DateUtil.getDateToString(orderProcessed.getC_time() * 1000L, "yyyy-MM-dd HH:mm:ss"));
                // When is_agree is 0, the bargain field shows talking_price, or sell_price if
                // talking_price is exactly the text "0.00"; the direct field shows sell_price.
                // Otherwise the bargain field shows sell_price and the direct field shows
                // talking_price. Example: talking "0.00" and sell 30 shows 30 in both fields.
                // talking_price must be non-null here because equals is called on it, and "0" or
                // "0.0" does not count as zero.
                if (orderProcessed.getIs_agree() == 0) {
                    //未协商
                    if (orderProcessed.getTalking_price().equals("0.00")) {
                        holder.text_bargain_price_compted.setText("" + orderProcessed.getSell_price());
                    } else {
                        holder.text_bargain_price_compted.setText("" + orderProcessed.getTalking_price());
                    }
                    holder.Direct_price_text_compted.setText("" + orderProcessed.getSell_price());
                } else {
                    holder.text_bargain_price_compted.setText("" + orderProcessed.getSell_price());
                    holder.Direct_price_text_compted.setText("" + orderProcessed.getTalking_price());
                }
            } else {
                //处理中
                holder.ll_processed.setVisibility(View.VISIBLE);
                holder.medicine_text_processed.setText(medicine);
                holder.Specifications_text_processed.setText(Specifications);
                holder.text_state_processed.setText("处理中");
                holder.shop_num_processed.setText("x" + num);
                holder.text_total_price_bar_processed.setText(""+orderProcessed.getPrice());
                String img_url = "http://203.0.113.10:80" + orderProcessed.getThumb();
                String newUrl = img_url.replace("\\", "");

                Picasso.with(context).load(newUrl)
                        .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                        .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug_processed);
                Picasso.with(context).load(orderProcessed.getBlogo())
                        .resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                        .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.business_head_processed);

                // Reads the same entry as orderProcessed. The type decides both the price label
                // and whether the bargain area is visible.
                int type = data.get(position).getType();
                // switchtype changes only the visibility of its first view argument.
                // rel_bargain_processed gets its visibility from the if/else just below, which
                // uses the same types, 0 and 2, as rel_bbb.
                holder.zhicaijia_processed.setText(switchtype(type, holder.rel_bbb_processed, holder.rel_bargain_processed));
                holder.tv_order_number_processed.setText("订单编号："+orderProcessed.getOrder_sn());
                holder.tv_order_time_processed.setText("创建时间："+ DateUtil.getDateToString(orderProcessed.getC_time()*1000L,"yyyy-MM-dd HH:mm:ss"));
                // Both cases set the visibility explicitly because a recycled row may come from an
                // order whose type showed the bargain area.
                if (type==0||type==2){
                    holder.rel_bargain_processed.setVisibility(View.VISIBLE);
                }else {
                    holder.rel_bargain_processed.setVisibility(View.GONE);
                }
                holder.text_total_price_bar_processed.setText(""+orderProcessed.getPrice());
                holder.tv_title_name_processed.setText(orderProcessed.getBname());

                // Uses the same talking/sell price choice as the compted group, including the
                // exact "0.00" test and the non-null requirement on talking_price.
                if (orderProcessed.getIs_agree() == 0) {
                    //未协商
                    if (orderProcessed.getTalking_price().equals("0.00")){
                        holder.text_bargain_price_processed.setText(""+orderProcessed.getSell_price());
                    }else {
                        holder.text_bargain_price_processed.setText("" + orderProcessed.getTalking_price());
                    }
                    holder.Direct_price_text_processed.setText("" + orderProcessed.getSell_price());
                } else {
                    holder.text_bargain_price_processed.setText("" + orderProcessed.getSell_price());
                    holder.Direct_price_text_processed.setText("" + orderProcessed.getTalking_price());
                }

                // A new listener is attached on every bind, so a recycled row never opens the
                // popup for its previous order. position is final so the anonymous class can
                // capture it. data.get(position) is read at click time, so it uses whatever list
                // the field holds at that moment.
                holder.rel_bargain_processed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击议价后背景变暗
                        WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
                        // Dims the whole activity window to 40% opacity behind the popup. The
                        // attributes are read, changed and written back with setAttributes,
                        // because changing the returned object alone does not update the window.
                        layoutParams.alpha = 0.4f; // 0.0-1.0
                        context.getWindow().setAttributes(layoutParams);
                        // The shared popup is refilled on every click, so its content always
                        // matches the row that was clicked last.
                        bargainingPop.setData(data.get(position));
                        // With clipping turned off, the popup window may extend past the screen
                        // edges instead of being shifted to fit.
                        bargainingPop.setClippingEnabled(false);
                        // Shown against the view given to the constructor, not the clicked row, so
                        // the popup always sits in the centre of that window.
                        bargainingPop.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                });
            }
        } else if (status_order == 1) {
            //已取消
            holder.ll_already.setVisibility(View.VISIBLE);
            String img_url = "http://203.0.113.10:80" + orderProcessed.getThumb();
            String newUrl = img_url.replace("\\", "");
            Picasso.with(context).load(newUrl)
                    .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                    .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug_already);
            Picasso.with(context).load(orderProcessed.getBlogo())
                    .resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                    .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.business_head_already);
            holder.text_state_already.setText("已取消");
            holder.medicine_text_already.setText(medicine);
            holder.Specifications_text_already.setText(Specifications);
            // For cancelled orders only the label is set from the type. switchtype receives null
            // for its second view, and the bargain area of this group is not toggled.
            int type = orderProcessed.getType();
            holder.zhicaijia_already.setText(switchtype(type, holder.rel_bbb_already, null));
            holder.Direct_price_text_already.setText(""+orderProcessed.getPrice());
            holder.shop_num_already.setText("×"+orderProcessed.getBuy_num());
            holder.tv_title_name_already.setText(orderProcessed.getBname());
            holder.tv_order_already.setText("订单编号：" + orderProcessed.getOrder_sn());
            holder.tv_order_time_already.setText("创建时间：" + DateUtil.getDateToString(orderProcessed.getC_time() * 1000L, "yyyy-MM-dd HH:mm:ss"));
            // Here the direct price is set before the bargain price is chosen, unlike the other
            // groups, but the is_agree and "0.00" rules give the same results.
            if (orderProcessed.getIs_agree() == 0) {
                //未协商
                holder.Direct_price_text_already.setText("" + orderProcessed.getSell_price());
                if (orderProcessed.getTalking_price().equals("0.00")) {
                    holder.text_bargain_price_already.setText(""+orderProcessed.getSell_price());
                } else {
                    holder.text_bargain_price_already.setText("" + orderProcessed.getTalking_price());
                }
            } else {
                holder.text_bargain_price_already.setText("" + orderProcessed.getSell_price());
                holder.Direct_price_text_already  .setText("" + orderProcessed.getTalking_price());
            }
            // The total shows getPrice, which is independent of whichever negotiated price is
            // displayed above it.
            holder.text_total_price_bar_already.setText("" + orderProcessed.getPrice());

        } else if (status_order == 10) {
            //已完成
            holder.ll_finish.setVisibility(View.VISIBLE);
            holder.text_state_finish.setText("已完成");
            holder.medicine_text_finish.setText(medicine);
            holder.Specifications_text_finish.setText(Specifications);
            holder.shop_num_finish.setText("x" + num);
            String img_url = "http://203.0.113.10:80" + orderProcessed.getThumb();
            String newUrl = img_url.replace("\\", "");
            Picasso.with(context).load(newUrl)
                    .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                    .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug_finish);
            Picasso.with(context).load(orderProcessed.getBlogo())
                    .resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                    .error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.business_head_finish);

            // Reads the type from the list again. This yields the same entry as orderProcessed,
            // which was fetched at the same position.
            int type = data.get(position).getType();
            holder.zhicaijia_finish.setText(switchtype(type, holder.rel_bbb_finish, null));
            holder.Direct_price_text_finish.setText(""+orderProcessed.getPrice());
            holder.tv_title_name_finish.setText(orderProcessed.getBname());
            holder.text_total_price_bar_finish.setText("" + orderProcessed.getPrice());
            holder.tv_order_finish.setText("订单编号：" + orderProcessed.getOrder_sn());
            holder.tv_order_time_finish.setText("创建时间：" + DateUtil.getDateToString(orderProcessed.getC_time() * 1000L, "yyyy-MM-dd HH:mm:ss"));
            // Applies the same is_agree and "0.00" price rules to the completed group's bargain
            // and direct fields.
            if (orderProcessed.getIs_agree() == 0) {
                //未协商
                if (orderProcessed.getTalking_price().equals("0.00")) {
                    holder.text_bargain_price_finish.setText(""+orderProcessed.getSell_price());
                } else {
                    holder.text_bargain_price_finish.setText("" + orderProcessed.getTalking_price());
                }
                holder.Direct_price_text_finish.setText("" + orderProcessed.getSell_price());
            } else {
                holder.text_bargain_price_finish.setText("" + orderProcessed.getSell_price());
                holder.Direct_price_text_finish.setText("" + orderProcessed.getTalking_price());
            }
        }
        // The same row object is returned whether it was freshly inflated or recycled, so the list
        // keeps reusing it.
        return convertView;
    }

    /**
     * Holds one reference per subview of item_order_all so that lookups happen once per inflated
     * row. The fields fall into four groups by suffix, one for each status group in getView. If an
     * id is absent from the layout, findViewById returns null and getView fails when it touches
     * that field.
     */
    class ViewHolder {
        LinearLayout ll_processed;
        ImageView img_drug_processed;
        ImageView business_head_processed;
        TextView tv_title_name_processed;

        TextView text_state_processed;
        TextView medicine_text_processed;
        TextView Specifications_text_processed;
        TextView Direct_price_text_processed;
        TextView zhicaijia_processed;
        TextView shop_num_processed;
        Button btn_conmit_processed;
        TextView text_bargain_price_processed;
        RelativeLayout rel_bargain_processed;
        TextView text_total_price_bar_processed;
        RelativeLayout rel_bbb_processed;
        TextView tv_order_number_processed;
        TextView tv_order_time_processed;

        LinearLayout ll_finish;
        ImageView img_drug_finish;
        ImageView business_head_finish;
        TextView tv_title_name_finish;
        TextView text_state_finish;
        TextView medicine_text_finish;
        TextView Specifications_text_finish;
        TextView Direct_price_text_finish;
        Button btn_conmit_finish;
        TextView shop_num_finish;
        TextView zhicaijia_finish;
        RelativeLayout rel_bbb_finish;
        TextView text_total_price_bar_finish;
        TextView tv_order_finish;
        TextView tv_order_time_finish;

        LinearLayout ll_already;
        ImageView img_drug_already;
        ImageView business_head_already;
        TextView tv_title_name_already;
        TextView text_state_already;
        TextView medicine_text_already;
        TextView Specifications_text_already;
        TextView Direct_price_text_already;
        Button btn_conmit_already;
        TextView shop_num_already;
        TextView zhicaijia_already;
        TextView text_bargain_price_already;
        RelativeLayout rel_bbb_already;
        TextView text_total_price_bar_already;
        TextView text_bargain_price_finish;
        TextView tv_order_already;
        TextView tv_order_time_already;

        LinearLayout ll_compted;
        ImageView img_drug_compted;
        ImageView business_head_compted;
        TextView tv_title_name_compted;
        TextView text_state_compted;
        TextView medicine_text_compted;
        TextView Specifications_text_compted;
        TextView Direct_price_text_compted;
        Button btn_conmit_compted;
        TextView shop_num_compted;
        TextView zhicaijia_compted;
        TextView text_bargain_price_compted;
        RelativeLayout rel_bbb_compted;
        TextView text_total_price_bar_compted;
        TextView tv_order_compted;
        TextView tv_order_time_compted;

        /**
         * Looks up every view from the row root. getView calls it only right after inflating a new
         * row, before storing the holder in the tag.
         */
        public ViewHolder(View convertView) {
            ll_processed = (LinearLayout) convertView.findViewById(R.id.ll_processed);
            img_drug_processed = (ImageView) convertView.findViewById(R.id.img_drug_processed);
            business_head_processed = (ImageView) convertView.findViewById(R.id.business_head_processed);
            tv_title_name_processed = (TextView) convertView.findViewById(R.id.tv_title_name_processed);

            text_state_processed = (TextView) convertView.findViewById(R.id.text_state_processed);
            medicine_text_processed = (TextView) convertView.findViewById(R.id.medicine_text_processed);
            Specifications_text_processed = (TextView) convertView.findViewById(R.id.Specifications_text_processed);
            Direct_price_text_processed = (TextView) convertView.findViewById(R.id.Direct_price_text_processed);
            zhicaijia_processed = (TextView) convertView.findViewById(R.id.zhicaijia_processed);
            shop_num_processed = (TextView) convertView.findViewById(R.id.shop_num_processed);
            btn_conmit_processed = (Button) convertView.findViewById(R.id.btn_conmit_processed);
            text_bargain_price_processed = (TextView) convertView.findViewById(R.id.text_bargain_price_processed);
            rel_bargain_processed = (RelativeLayout) convertView.findViewById(R.id.rel_bargain_processed);
            text_total_price_bar_processed = (TextView) convertView.findViewById(R.id.text_total_price_bar_processed);
            rel_bbb_processed = (RelativeLayout) convertView.findViewById(R.id.rel_bbb_processed);
            tv_order_number_processed = (TextView) convertView.findViewById(R.id.tv_order_number_processed);
            tv_order_time_processed = (TextView) convertView.findViewById(R.id.tv_order_time_processed);


            ll_finish = (LinearLayout) convertView.findViewById(R.id.ll_finish);
            img_drug_finish = (ImageView) convertView.findViewById(R.id.img_drug_finish);
            business_head_finish = (ImageView) convertView.findViewById(R.id.business_head_finish);
            tv_title_name_finish = (TextView) convertView.findViewById(R.id.tv_title_name_finish);
            text_state_finish = (TextView) convertView.findViewById(R.id.text_state_finish);
            medicine_text_finish = (TextView) convertView.findViewById(R.id.medicine_text_finish);
            Specifications_text_finish = (TextView) convertView.findViewById(R.id.Specifications_text_finish);
            Direct_price_text_finish = (TextView) convertView.findViewById(R.id.Direct_price_text_finish);
            btn_conmit_finish = (Button) convertView.findViewById(R.id.btn_conmit_finish);
            shop_num_finish = (TextView) convertView.findViewById(R.id.shop_num_finish);
            zhicaijia_finish = (TextView) convertView.findViewById(R.id.zhicaijia_finish);
            rel_bbb_finish = (RelativeLayout) convertView.findViewById(R.id.rel_bbb_finish);
            text_total_price_bar_finish = (TextView) convertView.findViewById(R.id.text_total_price_bar_finish);
            tv_order_finish = (TextView) convertView.findViewById(R.id.tv_order_finish);
            tv_order_time_finish = (TextView) convertView.findViewById(R.id.tv_order_time_finish);

            ll_already = (LinearLayout) convertView.findViewById(R.id.ll_already);
            img_drug_already = (ImageView) convertView.findViewById(R.id.img_drug_already);
            business_head_already = (ImageView) convertView.findViewById(R.id.business_head_already);
            tv_title_name_already = (TextView) convertView.findViewById(R.id.tv_title_name_already);
            text_state_already = (TextView) convertView.findViewById(R.id.text_state_already);
            medicine_text_already = (TextView) convertView.findViewById(R.id.medicine_text_already);
            Specifications_text_already = (TextView) convertView.findViewById(R.id.Specifications_text_already);
            Direct_price_text_already = (TextView) convertView.findViewById(R.id.Direct_price_text_already);
            btn_conmit_already = (Button) convertView.findViewById(R.id.btn_conmit_already);
            shop_num_already = (TextView) convertView.findViewById(R.id.shop_num_already);
            zhicaijia_already = (TextView) convertView.findViewById(R.id.zhicaijia_already);
            text_bargain_price_already = (TextView) convertView.findViewById(R.id.text_bargain_price_already);
            rel_bbb_already = (RelativeLayout) convertView.findViewById(R.id.rel_bbb_already);
            text_total_price_bar_already = (TextView) convertView.findViewById(R.id.text_total_price_bar_already);
            text_bargain_price_finish = (TextView) convertView.findViewById(R.id.text_bargain_price_finish);
            tv_order_already = (TextView) convertView.findViewById(R.id.tv_order_already);
            tv_order_time_already = (TextView) convertView.findViewById(R.id.tv_order_time_already);

            ll_compted = (LinearLayout) convertView.findViewById(R.id.ll_compted);
            img_drug_compted = (ImageView) convertView.findViewById(R.id.img_drug_compted);
            business_head_compted = (ImageView) convertView.findViewById(R.id.business_head_compted);
            tv_title_name_compted = (TextView) convertView.findViewById(R.id.tv_title_name_compted);
            text_state_compted = (TextView) convertView.findViewById(R.id.text_state_compted);
            medicine_text_compted = (TextView) convertView.findViewById(R.id.medicine_text_compted);
            Specifications_text_compted = (TextView) convertView.findViewById(R.id.Specifications_text_compted);
            Direct_price_text_compted = (TextView) convertView.findViewById(R.id.Direct_price_text_compted);
            btn_conmit_compted = (Button) convertView.findViewById(R.id.btn_conmit_compted);
            shop_num_compted = (TextView) convertView.findViewById(R.id.shop_num_compted);
            zhicaijia_compted = (TextView) convertView.findViewById(R.id.zhicaijia_compted);
            text_bargain_price_compted = (TextView) convertView.findViewById(R.id.text_bargain_price_compted);
            rel_bbb_compted = (RelativeLayout) convertView.findViewById(R.id.rel_bbb_compted);
            text_total_price_bar_compted = (TextView) convertView.findViewById(R.id.text_total_price_bar_compted);
            tv_order_compted = (TextView) convertView.findViewById(R.id.tv_order_compted);
            tv_order_time_compted = (TextView) convertView.findViewById(R.id.tv_order_time_compted);
        }
    }


    /**
     * Maps an order type to its price label and shows rel_bbb only for types 0 and 2. For a type
     * with no case, such as 8, the label is empty and the view is hidden.
     */
    public String switchtype(int type, View view, View view1) {
        // Each case sets both the label and the visibility explicitly. A recycled row needs that,
        // because the view may have been shown for an earlier order. Types 0 and 2 share the same
        // label and visibility.
        switch (type) {
            case 0:
                choosefiction = "直采价：";
                view.setVisibility(View.VISIBLE);
                break;
            case 1:
                choosefiction = "团采价：";
                view.setVisibility(View.GONE);
                break;
            case 2:
                choosefiction = "直采价：";
                view.setVisibility(View.VISIBLE);
                break;
            case 3:
                choosefiction = "拼采价：";
                view.setVisibility(View.GONE);
                break;
            case 4:
                choosefiction = "急采价：";
                view.setVisibility(View.GONE);
                break;
            case 5:
                choosefiction = "特采价：";
                view.setVisibility(View.GONE);
                break;
            case 6:
                choosefiction = "帮采价：";
                view.setVisibility(View.GONE);
                break;
            case 7:
                choosefiction = "普采价：";
                view.setVisibility(View.GONE);
                break;
            case 9:
                choosefiction = "零售价：";
                view.setVisibility(View.GONE);
                break;
            // Any type without a case, including negative values and values above 9, ends here
            // with an empty label and a hidden view.
            default:
                choosefiction = "";
                view.setVisibility(View.GONE);
                break;
        }
        // Returns the value just stored, so a caller sees the label for this call's type even
        // though the field keeps only the most recent one.
        return choosefiction;
    }
}
