/*
 * Binds a list of MybagainBean entries to rows of item_mybargain, showing the drug name, requested
 * quantity, quoted and final prices and a name taken from each bean. Callers build it with an
 * Activity, hand it a list through setData and then refresh the view. getView reuses each inflated
 * row through a ViewHolder kept in the view's tag. The head image on every row is loaded from one
 * URL built from the application singleton rather than from the row's bean.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.MybagainBean;

import java.util.List;

public class MyBargainAdapter extends BaseAdapter {
   Activity context;
   /**
    * Null until setData is called; getCount treats that as an empty list and returns 0.
    */
   List<MybagainBean>list;
    BaseApplication application;
    public MyBargainAdapter(Activity context){
        this.context=context;
        application = (BaseApplication) BaseApplication.getInstance();
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged before the view
     * redraws.
     */
    public void setData(List<MybagainBean>list){
        this.list=list;
    }

    @Override
    public int getCount() {
        if (list==null){
            return 0;
        }else {
            return list.size();
        }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_mybargain,null);
            holder = new ViewHolder();
            holder.text_shop_price = (TextView) convertView.findViewById(R.id.text_shop_price);
            holder.text_buy_num = (TextView) convertView.findViewById(R.id.text_buy_num); // 求购数量值
            holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name); // 药品名称
            holder.text_shop_price = (TextView) convertView.findViewById(R.id.text_shop_price); // 商家报价价格
            holder.text_end_price = (TextView) convertView.findViewById(R.id.text_end_price);
            holder.image_head = (ImageView) convertView.findViewById(R.id.image_head);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);  //商家名称
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image path comes from BaseApplication, not from list.get(position), so every row
        // shows the same picture.
        String hostUrl="http://203.0.113.1:81"+application.getHead();
        Glide.with(context).load(hostUrl).into(holder.image_head);
        holder.shop_name.setText(list.get(position).getName());
        // Appending an empty string turns each number into a String, so setText takes the text
        // overload instead of the int overload that looks up a resource ID.
        holder.text_buy_num.setText(list.get(position).getBuy_num()+"");
        holder.text_end_price.setText(list.get(position).getSell_price()+"");
        holder.text_shop_price.setText(list.get(position).getTalking_price()+"");
        holder.user_name.setText(list.get(position).getGname());
        return convertView;
    }

    class ViewHolder{
        TextView shop_name; //药品名称
        TextView text_buy_num; //求购数量值
        TextView text_shop_price; //商家叫价值
        TextView text_end_price; //我的最终叫价值
        ImageView image_head; //头像
        TextView user_name; //商家名称
    }
}
