/*
 * Binds factory orders to rows of item_factory_general_finish using one fixed layout. setData
 * stores the caller's list, getCount treats a null list as empty, and getView inflates or reuses a
 * row whose child views are cached in a ViewHolder tag. Each row gets the order's mobile as title,
 * plus order number, express number, product batch number, formatted order time, total with a 元
 * suffix and phone.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactoryCommonOrder;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

public class FactoryGeneralFinishAdapter extends BaseAdapter {

    private Activity context;
    private List<FactoryCommonOrder> data;

    private MyProcessDialog myProcessDialog;
    private BaseApplication application;

    /**
     * Keeps the activity for inflating rows in getView.
     */
    public FactoryGeneralFinishAdapter(Activity context) {
        this.context = context;
        myProcessDialog = new MyProcessDialog(context);
    }

    /**
     * Stores the list as given; the list view redraws only after notifyDataSetChanged.
     */
    public void setData(List<FactoryCommonOrder> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return null == data ? 0 : data.size();
    }

    @Override
    public Object getItem(final int i) {
        // Has no null check; it needs a set list and a position below getCount.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // Lookups run only for a freshly inflated row; recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_general_finish, null);
            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FactoryCommonOrder order = data.get(i);

        //标题
        String nickname = "" + order.getMobile();
        //订单编号
        String s_Ordernum = order.getOrdernum();
        //快递单号
        String express_num = order.getExpress_num();
        //产品批号
        String orderTip = order.getOrder_tip();
        //合计
        String sum = order.getSum();


        //标题设置
        viewHolder.tv_title_name.setText(nickname);
        //订单编号
        viewHolder.tv_order_number.setText("订单编号：" + s_Ordernum);
        //快递单号
        viewHolder.tv_expressage_number.setText("快递单号：" + express_num);
        //产品批号
        viewHolder.tv_product_number.setText("产品批号：" + orderTip);
        //时间
        String string = "" + order.getTime() * 1000L;
        // The seconds value times 1000 is round-tripped through a string to the same long; for
        // example 30 becomes 30000 milliseconds, formatted as yyyy-MM-dd HH:mm:ss.
        String dateToStringtime = DateUtil.getDateToString(Long.parseLong(string), "yyyy-MM-dd HH:mm:ss");
        viewHolder.tv_order_time.setText("下单时间：" + dateToStringtime);

        //合计
        viewHolder.tv_total_price.setText("合计：" + sum + "元");
        //联系电话
        viewHolder.contact_phone.setText("联系电话：" + order.getMobile());

        return convertView;
    }

    /**
     * Caches the row's child views so repeated binds skip findViewById.
     */
    class ViewHolder {
        private ImageView business_head;
        private TextView tv_title_name;      //商家名字
        private TextView tv_order_number;    //订单编号
        private TextView text_state;    //状态关闭 或者已完成 部分
        private TextView tv_expressage_number;  //快递单号
        private TextView tv_product_number;  //产品批号
        private TextView tv_order_time;      //下单时间
        private TextView tv_total_price;     //合计
        private TextView contact_phone;      //联系电话


        /**
         * Ids must exist in item_factory_general_finish; a missing id gives a null field, and
         * setText on it throws during binding.
         */
        public ViewHolder(View view) {

            business_head = (ImageView) view.findViewById(R.id.business_head);
            tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
            tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
            text_state = (TextView) view.findViewById(R.id.text_state);
            tv_expressage_number = (TextView) view.findViewById(R.id.tv_expressage_number);
            tv_product_number = (TextView) view.findViewById(R.id.tv_product_number);
            tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
            tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
            contact_phone = (TextView) view.findViewById(R.id.contact_phone);
        }
    }
}
