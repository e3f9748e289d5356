/*
 * Lists products the user has browsed. getView fills each recycled row with name, description,
 * stock and image, then picks the price text according to the user's level held by the application
 * object. Users without a level see the plain price with a yuan sign; others see a labelled price
 * chosen by the product's purchase type. setData only swaps the list reference, so the caller
 * refreshes the view.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FootPrint;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderFootprintAdapter extends BaseAdapter{
    private Context context;
    private List<FootPrint> data;
    private BaseApplication application;
    public OrderFootprintAdapter(Context context) {
        this.context = context;
        // The application is taken from the singleton once; its level is read again on every bind,
        // so a level change shows on the next redraw.
        application = (BaseApplication) BaseApplication.getInstance();
    }

    public void setData(List<FootPrint> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if(data==null){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated once; recycled rows reuse the ViewHolder kept in the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_foot,null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        FootPrint footPrint = data.get(position);
        String goodName = footPrint.getName();
        String goodPrice = footPrint.getPrice();
        String desc = footPrint.getDesc();
        int stock = footPrint.getStock();
        viewHolder.tv_drug_name.setText(goodName);
        // An empty description clears the field so a recycled row does not keep another product's
        // text.
        if(!StringUtil.isEmpty(desc)) {
            viewHolder.tv_specification.setText("商品描述：" + desc);
        }else{
            viewHolder.tv_specification.setText("");
        }
        // A stock of 12 shows as 库存12件.
        viewHolder.tv_number.setText("库存"+stock+"件");
        String c_thumb = footPrint.getThumb();
        // The thumb path gets the same host prefix and backslash removal as the order list, and is
        // loaded without resizing.
        c_thumb = "http://203.0.113.10:80" + c_thumb;
        c_thumb = c_thumb.replace("\\", "");
        Picasso.with(context).load(c_thumb).error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(viewHolder.img_drug);

        String level = application.getLevel();
        //等于0表示该用户没有级别
        if("".equals(level) || "0".equals(level)){
            viewHolder.tv_price.setText("¥"+goodPrice);
        }else{
            // Types 1 to 7 each show their own price field with a matching label, type 8 shows the
            // base price under the crowdfunding label, and any other type blanks the price.
            int type = footPrint.getType();
            if(type==1){
                viewHolder.tv_price.setText("团采价："+footPrint.getGroup_price());
            }else if(type==2){
                viewHolder.tv_price.setText("直采价："+footPrint.getDirect_price());
            }else if(type==3){
                viewHolder.tv_price.setText("拼采价："+footPrint.getSpelling_price());
            }else if(type==4){
                viewHolder.tv_price.setText("急采价："+footPrint.getWorry_price());
            }else if(type==5){
                viewHolder.tv_price.setText("特采价："+footPrint.getSpecial_price());
            }else if(type==6){
                viewHolder.tv_price.setText("帮采价："+footPrint.getHelp_price());
            }else if(type==7){
                viewHolder.tv_price.setText("普采价："+footPrint.getCommon_price());
            }else if(type==8){
                viewHolder.tv_price.setText("众筹价："+goodPrice);
            }else{
                viewHolder.tv_price.setText("");
            }
        }
        return convertView;
    }
    /**
     * Holds the row's views so recycled rows skip the lookups.
     */
    class ViewHolder{
        private ImageView img_drug;
        private TextView tv_drug_name;
        private TextView tv_number;
        private TextView tv_specification;
        private TextView tv_price;
        public ViewHolder(View view){
            img_drug= (ImageView) view.findViewById(R.id.img_drug);
            tv_drug_name= (TextView) view.findViewById(R.id.tv_drug_name);
            tv_number= (TextView) view.findViewById(R.id.tv_number);
            tv_specification= (TextView) view.findViewById(R.id.tv_specification);
            tv_price= (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
