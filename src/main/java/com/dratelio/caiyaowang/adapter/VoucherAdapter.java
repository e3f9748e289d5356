/*
 * Lists vouchers with the order number, the order date and a photo resized to 90dp square. setdata
 * must be called before the adapter is used, because getCount reads list.size() without a null
 * check. Row views are looked up once per inflated layout and kept in the view's tag for reuse.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.VoucherBean;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VoucherAdapter extends BaseAdapter {


    private List<VoucherBean> list;
    private Context context;

    public VoucherAdapter(Context context) {
        this.context=context;
    }

    public void setdata(List<VoucherBean> list) {
        this.list=list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       viewholder h=null;
       if (convertView==null){
           convertView=View.inflate(context, R.layout.item_voucher,null);
           h=new viewholder();
           h.image_show=convertView.findViewById(R.id.image_show);
           h.order_num=convertView.findViewById(R.id.order_num);
           h.tv_date=convertView.findViewById(R.id.tv_date);
           convertView.setTag(h);

       }else{

           h=(viewholder)convertView.getTag();
       }

        long d = list.get(position).getC_time();

        // c_time is in seconds, so it is scaled to milliseconds before DateUtil formats it as
        // yyyy-MM-dd.
        h.tv_date.setText("下单时间："+ DateUtil.getDateToString(d*1000,"yyyy-MM-dd"));
        h.order_num.setText("订单编号："+list.get(position).getOrder_sn());
        String photo = list.get(position).getPhoto();
        // Both target dimensions are converted from 90dp to pixels for the current screen density
        // before Picasso resizes the image.
        Picasso.with(context).load(Imagerepleace(photo)).resize(DisplayUtil.dip2px(context, 90),DisplayUtil.dip2px(context,90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(h.image_show);
        return convertView;
    }

    /**
     * Returns null when the path is exactly "0". Otherwise it drops the first character, joins the
     * rest to the host prefix that ends in a slash, and removes backslashes, so /a/b.jpg leaves a
     * single slash before a/b.jpg. The path must be non-null.
     */
    private String Imagerepleace(String path){
        String s = null;
        if (!path.equals("0")){

           s = ("http://api.pharmacy-shop.example:81/" +path.substring(1)).replace("\\", "");
        }
        return s;
    }
    class viewholder{

        ImageView image_show;
        TextView order_num;
        TextView tv_date;

    }
}
