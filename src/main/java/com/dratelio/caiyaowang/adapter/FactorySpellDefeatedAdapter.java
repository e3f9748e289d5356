/*
 * Binds a list of FactorySpellWait records to rows showing the starter's nickname and avatar, the
 * goods name and image, start and end times, target and joined member counts, and the original and
 * team price. setData supplies the list, and getCount sizes it. getView fills each new or recycled
 * row through a ViewHolder. Each row starts two Picasso loads, the goods image and the avatar,
 * each from its own fixed host prefix.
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
import com.dratelio.caiyaowang.model.FactorySpellWait;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FactorySpellDefeatedAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, for Picasso loads and for dp-to-pixel conversion.
     */
    private Activity context;
    /**
     * Null until setData runs, which getCount reports as zero rows.
     */
    private List<FactorySpellWait> data;
    private MyProcessDialog myProcessDialog;
    private BaseApplication application;

    public FactorySpellDefeatedAdapter(Activity context) {
        this.context=context;
        this.myProcessDialog = new MyProcessDialog(context);
    }

    /**
     * Only stores the reference; the list view shows the new data after notifyDataSetChanged.
     */
    public void setData(List<FactorySpellWait> data) {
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
        // The position is used as the id, so ids follow row slots, not records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle. A reused row keeps the
        // previous record's text and images until the setters below overwrite them.
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_spell_defeated, null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        FactorySpellWait factorySpellWait=data.get(position);
        String user_nickname=factorySpellWait.getUser_nickname();
        String user_photo=factorySpellWait.getUser_photo();
        String good_name=factorySpellWait.getGood_name();
        String good_photo=factorySpellWait.getGood_photo();
        String price=factorySpellWait.getPrice();
        String team_price=factorySpellWait.getTeam_price();
        factorySpellWait.getStatus();
        int team_num=factorySpellWait.getTeam_num();
        int team_num_yes=factorySpellWait.getTeam_num_yes();
        long c_time=factorySpellWait.getC_time();
        long e_time=factorySpellWait.getE_time();
        factorySpellWait.getCid();
        factorySpellWait.getMid();
        factorySpellWait.getGid();
        //赋值
        holder.tv_title_name.setText(user_nickname);
        holder.tv_name.setText(good_name);
        // Both timestamps are multiplied by 1000 as long arithmetic and formatted with the same
        // pattern, so start and end are read in the same unit.
        holder.tv_start_time.setText("开团时间："+ DateUtil.getDateToString(c_time*1000,"yyyy-MM-dd HH:mm:ss"));
        holder.tv_end_time.setText("结束时间："+ DateUtil.getDateToString(e_time*1000,"yyyy-MM-dd HH:mm:ss"));
        // Both member counts are shown as plain integers, for example 组团人数：5 and 已参团人数：3.
        holder.tv_spell_num.setText("组团人数："+team_num);
        holder.tv_spell_num_now.setText("已参团人数："+team_num_yes);
        // The prices are shown as the raw strings received, with no rounding, so "12.5" stays
        // "¥12.5".
        holder.tv_price.setText("原价：¥"+price);
        holder.tv_spell_price.setText("优惠价：¥"+team_price);
        // The goods photo URL is a fixed host prefix plus the photo path, with every backslash
        // removed. For example, "\/img\/p.jpg" becomes "/img/p.jpg" after the host.
        String photo_url="http://203.0.113.10:80" + good_photo;
        String url=photo_url.replace("\\","");
        Picasso.with(context).load(url)
                .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.img_drug);
        // The avatar path gets a different host prefix from the goods photo. It is decoded at 21
        // dp square into the RoundImageView, with the same drawable used as placeholder and error
        // image.
        String photo_user_url="http://api.shop.example:81" + user_photo;
        String url_user=photo_user_url.replace("\\","");
        Picasso.with(context).load(url_user)
                .resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.business_head);
        return convertView;
    }

    /**
     * Holds the row's looked-up views. It is created once per inflated row and kept in the row's
     * tag by getView, so recycled rows skip findViewById.
     */
    class ViewHolder{
        LinearLayout ll_finish;
        RoundImageView business_head;
        TextView tv_title_name;
        TextView text_state;
        ImageView img_drug;
        TextView tv_name;
        TextView tv_start_time;
        TextView tv_end_time;
        TextView tv_spell_num;
        TextView tv_spell_num_now;
        TextView tv_price;
        TextView tv_spell_price;
        public ViewHolder(View convertView){
            ll_finish= (LinearLayout) convertView.findViewById(R.id.ll_finish);
            business_head= (RoundImageView) convertView.findViewById(R.id.business_head);
            tv_title_name= (TextView) convertView.findViewById(R.id.tv_title_name);
            text_state= (TextView) convertView.findViewById(R.id.text_state);
            img_drug= (ImageView) convertView.findViewById(R.id.img_drug);
            tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            tv_start_time= (TextView) convertView.findViewById(R.id.tv_start_time);
            tv_end_time= (TextView) convertView.findViewById(R.id.tv_end_time);
            tv_spell_num= (TextView) convertView.findViewById(R.id.tv_spell_num);
            tv_spell_num_now= (TextView) convertView.findViewById(R.id.tv_spell_num_now);
            tv_price= (TextView) convertView.findViewById(R.id.tv_price);
            tv_spell_price= (TextView) convertView.findViewById(R.id.tv_spell_price);
        }

    }
}
