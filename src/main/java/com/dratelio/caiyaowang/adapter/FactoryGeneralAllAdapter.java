/*
 * Binds a list of factory orders to list rows and shows, in each row, one of four panels chosen by
 * the order's status code. setData stores the caller's list, and getCount and getItem read it.
 * getView inflates item_factory_general_all once per recycled row and caches its child views in a
 * ViewHolder kept as the row's tag. It then hides three panels and fills the fourth with nickname,
 * phone, order number, formatted order time and total; the shipped and finished panels also show
 * express number and product batch number. Rows appear only after setData gives a non-null list
 * and the list view refreshes.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactoryCommonOrder;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

//全部加工，发货 完成 的adapter
public class FactoryGeneralAllAdapter extends BaseAdapter {

    /**
     * Row layouts are inflated from this activity in getView, so it must be the non-null activity
     * passed to the constructor.
     */
    private Activity context;
    /**
     * Kept as the same list object the caller passed in, so later changes to that list reach the
     * rows on the next refresh.
     */
    private List<FactoryCommonOrder> data;

    private MyProcessDialog myProcessDialog;
    private BaseApplication application;

    /**
     * Stores the activity and builds the dialog from it; getView relies on the stored activity
     * being set here.
     */
    public FactoryGeneralAllAdapter(Activity context) {
        this.context = context;
        myProcessDialog = new MyProcessDialog(context);
    }

    /**
     * Only swaps the reference and does not notify observers; callers need notifyDataSetChanged
     * afterwards for the list view to redraw.
     */
    public void setData(List<FactoryCommonOrder> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data has
        // arrived.
        return null == data ? 0 : data.size();
    }

    @Override
    public Object getItem(final int i) {
        // Has no null check, unlike getCount; it expects a list to be set and i to be below
        // getCount, otherwise the list access throws.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot in the current list rather than a
        // particular order.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A fresh row gets its views looked up once and cached in its tag; a recycled row reuses
        // that holder, so every value that differs between orders has to be set again further
        // down.
        if (convertView == null) {
            // Inflating with a null root means the parent's layout params are not applied to the
            // row's root while inflating.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_general_all, null);
            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FactoryCommonOrder order = data.get(i);
        // Status 1 shows the processing panel, 3 shipped, 4 cancelled and 10 finished. Each branch
        // sets all four visibilities because a recycled row may still have another panel visible.
        // Any other status matches no branch, so the row keeps the panels and texts of the last
        // order bound to it.
        int status = order.getStatus();
        if (status == 1) {
            viewHolder.ll_processed.setVisibility(View.VISIBLE);
            viewHolder.ll_shipped.setVisibility(View.GONE);
            viewHolder.ll_cancel.setVisibility(View.GONE);
            viewHolder.ll_finish.setVisibility(View.GONE);

            // The order time is multiplied by 1000 before formatting, so it is taken as seconds;
            // for example 90 becomes 90000 milliseconds. The product is computed as a long.
            long time = order.getTime();
            String sum = order.getSum();
            String ordernum = order.getOrdernum();
            String nickname = order.getNickname();

            // Prefixing "" makes a null sum show as the text "null" instead of passing null to
            // setText.
            viewHolder.tv_total_processed.setText("" + sum);
            viewHolder.tv_order_num_processed.setText("" + ordernum);
            //时间
            String dateToString = DateUtil.getDateToString(time * 1000L, "yyyy-MM-dd HH:mm:ss");
            viewHolder.tv_order_date_processed.setText(dateToString);
            //标题
            viewHolder.medcine_name_processed.setText("" + order.getNickname());
            //联系方式
            viewHolder.contact_phone_processed.setText("联系电话：" + order.getMobile());
        } else if (status == 3) { //已发货的
            // Shipped panel: labels are added in code, and the total gets a 元 suffix, unlike the
            // processing panel, which shows bare values.
            viewHolder.ll_processed.setVisibility(View.GONE);
            viewHolder.ll_shipped.setVisibility(View.VISIBLE);
            viewHolder.ll_cancel.setVisibility(View.GONE);
            viewHolder.ll_finish.setVisibility(View.GONE);

            //标题
            String nickname = order.getNickname();
            //订单编号
            String s_Ordernum = order.getOrdernum();
            //快递单号
            String express_num = order.getExpress_num();
            //产品批号
            String orderTip = order.getOrder_tip();
            //合计
            String sum = order.getSum();

            //标题设置
            viewHolder.tv_title_name_shipped.setText("" + order.getNickname());
            //联系电话
            viewHolder.contact_phone_shipped.setText("联系电话：" + order.getMobile());
            //订单编号
            viewHolder.tv_order_number_shipped.setText("订单编号：" + s_Ordernum);
            //快递单号
            viewHolder.tv_expressage_number_shipped.setText("快递单号：" + express_num);
            //产品批号
            viewHolder.tv_product_number_shipped.setText("产品批号：" + orderTip);
            //时间
            String string = "" + order.getTime() * 1000L;
            // The millisecond product is turned into a string and parsed straight back, which
            // gives the same long. For example, a time of 120 yields "120000", which is parsed to
            // 120000 and formatted by DateUtil as yyyy-MM-dd HH:mm:ss.
            String dateToStringtime = DateUtil.getDateToString(Long.parseLong(string), "yyyy-MM-dd HH:mm:ss");
            viewHolder.tv_order_time_shipped.setText("下单时间：" + dateToStringtime);

            //合计
            viewHolder.tv_total_price_shipped.setText("合计：" + sum + "元");
        } else if (status == 4) { //已取消
            // Cancelled panel: only title, order number, order time, total and phone are written;
            // this panel has no express or batch number views.
            viewHolder.ll_processed.setVisibility(View.GONE);
            viewHolder.ll_shipped.setVisibility(View.GONE);
            viewHolder.ll_cancel.setVisibility(View.VISIBLE);
            viewHolder.ll_finish.setVisibility(View.GONE);
            //标题
            String nickname = order.getNickname();
            //订单编号
            String s_Ordernum = order.getOrdernum();
            //快递单号
            String express_num = order.getExpress_num();
            //产品批号
            String orderTip = order.getOrder_tip();
            //合计
            String sum = order.getSum();

            //标题设置
            viewHolder.tv_title_name_cancel.setText("" + order.getNickname());
            //订单编号
            viewHolder.tv_order_number_cancel.setText("订单编号：" + s_Ordernum);
            //时间
            String string = "" + order.getTime() * 1000L;
            // Same seconds-to-milliseconds round trip as in the shipped branch.
            String dateToStringtime = DateUtil.getDateToString(Long.parseLong(string), "yyyy-MM-dd HH:mm:ss");
            viewHolder.tv_order_time_cancel.setText("下单时间：" + dateToStringtime);

            //合计
            viewHolder.tv_total_price_cancel.setText("合计：" + sum + "元");
            //联系电话
            viewHolder.contact_phone_cancel.setText("联系电话：" + order.getMobile());
        } else if (status == 10) { //已完成的
            // Finished panel: fills the same set of fields as the shipped panel, but into its own
            // views.
            viewHolder.ll_processed.setVisibility(View.GONE);
            viewHolder.ll_shipped.setVisibility(View.GONE);
            viewHolder.ll_cancel.setVisibility(View.GONE);
            viewHolder.ll_finish.setVisibility(View.VISIBLE);

            //标题
            String nickname = order.getNickname();
            //订单编号
            String s_Ordernum = order.getOrdernum();
            //快递单号
            String express_num = order.getExpress_num();
            //产品批号
            String orderTip = order.getOrder_tip();
            //合计
            String sum = order.getSum();

            //标题设置
            viewHolder.tv_title_name_finish.setText("" + order.getNickname());
            //联系电话
            viewHolder.contact_phone_finish.setText("联系电话：" + order.getMobile());
            //订单编号
            viewHolder.tv_order_number_finish.setText("订单编号：" + s_Ordernum);
            //快递单号
            viewHolder.tv_expressage_number_finish.setText("快递单号：" + express_num);
            //产品批号
            viewHolder.tv_product_number_finish.setText("产品批号：" + orderTip);
            //时间
            String string = "" + order.getTime() * 1000L;
            String dateToStringtime = DateUtil.getDateToString(Long.parseLong(string), "yyyy-MM-dd HH:mm:ss");
            viewHolder.tv_order_time_finish.setText("下单时间：" + dateToStringtime);

            //合计
            viewHolder.tv_total_price_finish.setText("合计：" + sum + "元");
        }

        // The returned view is the fresh or recycled row, now showing the panel for this order's
        // status.
        return convertView;
    }

    /**
     * Holds the child views of all four panels so getView can switch panels and set text without
     * repeated findViewById calls; the lookups happen once per inflated row.
     */
    class ViewHolder {
        //加工中的
        private LinearLayout ll_processed;
        private ImageView image_drug_processed;    //头像
        private TextView medcine_name_processed;    //名字
        private TextView order_number_processed;    //订单编号
        private TextView tv_order_num_processed;
        private TextView order_date_processed;    //下单时间
        private TextView tv_order_date_processed;
        private TextView total_processed;    //合计
        private TextView tv_total_processed;
        private Button btn_send_processed;    //发货
        private TextView contact_phone_processed; //联系电话


        //已发货
        private LinearLayout ll_shipped;
        private ImageView business_head_shipped;
        private TextView tv_title_name_shipped;      //商家名字
        private TextView tv_order_number_shipped;    //订单编号
        private TextView tv_expressage_number_shipped;  //快递单号
        private TextView tv_product_number_shipped;  //产品批号
        private TextView tv_order_time_shipped;      //下单时间
        private TextView tv_total_price_shipped;     //合计
        private TextView contact_phone_shipped;      //联系电话

        //已取消
        private LinearLayout ll_cancel;
        private ImageView business_head_cancel;
        private TextView tv_title_name_cancel;      //商家名字
        private TextView text_state_cancel;    //状态关闭 或者已完成 部分
        private TextView tv_order_number_cancel;    //订单编号
        private TextView tv_order_time_cancel;      //下单时间
        private TextView tv_total_price_cancel;     //合计
        private TextView contact_phone_cancel;      //联系电话

        //已完成
        private LinearLayout ll_finish;
        private ImageView business_head_finish;
        private TextView tv_title_name_finish;      //商家名字
        private TextView tv_order_number_finish;    //订单编号
        private TextView text_state_finish;    //状态关闭 或者已完成 部分
        private TextView tv_expressage_number_finish;  //快递单号
        private TextView tv_product_number_finish;  //产品批号
        private TextView tv_order_time_finish;      //下单时间
        private TextView tv_total_price_finish;     //合计
        private TextView contact_phone_finish;      //联系电话


        /**
         * Each lookup expects the id to exist in item_factory_general_all. A missing id leaves
         * that field null, and the later setText or setVisibility on it throws.
         */
        public ViewHolder(View view) {
            //加工中
            ll_processed = (LinearLayout) view.findViewById(R.id.ll_processed);
            image_drug_processed = (ImageView) view.findViewById(R.id.image_drug_processed);
            //标题
            medcine_name_processed = (TextView) view.findViewById(R.id.medcine_name_processed);
            //订单编号
            order_number_processed = (TextView) view.findViewById(R.id.order_number_processed);
            tv_order_num_processed = (TextView) view.findViewById(R.id.tv_order_num_processed);
            order_date_processed = (TextView) view.findViewById(R.id.order_date_processed);
            tv_order_date_processed = (TextView) view.findViewById(R.id.tv_order_date_processed);
            total_processed = (TextView) view.findViewById(R.id.total_processed);
            tv_total_processed = (TextView) view.findViewById(R.id.tv_total_processed);
            btn_send_processed = (Button) view.findViewById(R.id.btn_send_processed);
            contact_phone_processed = (TextView) view.findViewById(R.id.contact_phone_processed);


            //已取消
            ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
            business_head_cancel = (ImageView) view.findViewById(R.id.business_head_cancel);
            tv_title_name_cancel = (TextView) view.findViewById(R.id.tv_title_name_cancel);
            text_state_cancel = (TextView) view.findViewById(R.id.text_state_cancel);
            tv_order_number_cancel = (TextView) view.findViewById(R.id.tv_order_number_cancel);
            tv_order_time_cancel = (TextView) view.findViewById(R.id.tv_order_time_cancel);
            tv_total_price_cancel = (TextView) view.findViewById(R.id.tv_total_price_cancel);
            contact_phone_cancel = (TextView) view.findViewById(R.id.contact_phone_cancel);

            //已发货
            ll_shipped = (LinearLayout) view.findViewById(R.id.ll_shipped);
            business_head_shipped = (ImageView) view.findViewById(R.id.business_head_shipped);
            //标题
            tv_title_name_shipped = (TextView) view.findViewById(R.id.tv_title_name_shipped);
            //订单编号
            tv_order_number_shipped = (TextView) view.findViewById(R.id.tv_order_number_shipped);
            //快递单号
            tv_expressage_number_shipped = (TextView) view.findViewById(R.id.tv_expressage_number_shipped);
            //产品批号
            tv_product_number_shipped = (TextView) view.findViewById(R.id.tv_product_number_shipped);
            //下单时间
            tv_order_time_shipped = (TextView) view.findViewById(R.id.tv_order_time_shipped);
            //合计
            tv_total_price_shipped = (TextView) view.findViewById(R.id.tv_total_price_shipped);
            //联系电话
            contact_phone_shipped = (TextView) view.findViewById(R.id.contact_phone_shipped);


            //已完成
            ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);
            business_head_finish = (ImageView) view.findViewById(R.id.business_head_finish);
            //标题
            tv_title_name_finish = (TextView) view.findViewById(R.id.tv_title_name_finish);
            //订单编号
            tv_order_number_finish = (TextView) view.findViewById(R.id.tv_order_number_finish);
            //状态
            text_state_finish = (TextView) view.findViewById(R.id.text_state_finish);
            //快递单号
            tv_expressage_number_finish = (TextView) view.findViewById(R.id.tv_expressage_number_finish);
            //产品批号
            tv_product_number_finish = (TextView) view.findViewById(R.id.tv_product_number_finish);
            //下单时间
            tv_order_time_finish = (TextView) view.findViewById(R.id.tv_order_time_finish);
            //合计
            tv_total_price_finish = (TextView) view.findViewById(R.id.tv_total_price_finish);
            //联系电话
            contact_phone_finish = (TextView) view.findViewById(R.id.contact_phone_finish);
        }
    }
}
