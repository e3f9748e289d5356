/*
 * Feeds a list view with successful group-buy teams, one row per FactorySpellWait. Each row shows
 * the user's nickname, the product, start and end times, the team size and how many have joined.
 * setData stores the caller's list, and getCount returns 0 while it is null. getView reuses rows
 * through the ViewHolder in the tag and loads two images with Picasso: the product at 85 dp and
 * the user photo at 21 dp, each from its own host. A details button opens
 * FactorySpellOrder2Activity with the team's cid.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrder2Activity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactorySpellWait;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 厂家拼团订单 拼团已成功 适配器
 */

public class FactorySpellSucceedAdapter extends BaseAdapter {
    /**
     * The list is stored by reference without copying, so getView reads the caller's current list.
     */
    private List<FactorySpellWait> data;
    private BaseApplication application;
    private Activity context;
    private MyProcessDialog myProcessDialog;

    public FactorySpellSucceedAdapter(Activity context) {
        this.context = context;
        myProcessDialog = new MyProcessDialog(context);
    }

    public void setData(List<FactorySpellWait> data) {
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
        // Throws while data is null or when i is out of range.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions and change when the list does.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        final FactorySpellWait factorySpellWait;
        // Only new rows inflate and look up views; recycled rows take the holder from their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_factory_spell_succeed, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
         // Assigned after the branch so fresh and recycled rows both bind the current item. Being
         // final lets the click listener below capture it.
         factorySpellWait = data.get(i);

        String user_nickname = factorySpellWait.getUser_nickname();
        String user_photo = factorySpellWait.getUser_photo();

        String good_name = factorySpellWait.getGood_name();
        String good_photo = factorySpellWait.getGood_photo();
        String price = factorySpellWait.getPrice();
        String team_price = factorySpellWait.getTeam_price();
        String cid = factorySpellWait.getCid();
        int status = factorySpellWait.getStatus();
        String mid = factorySpellWait.getMid();
        String gid = factorySpellWait.getGid();
        int team_num = factorySpellWait.getTeam_num();
        int team_num_yes = factorySpellWait.getTeam_num_yes();
        long c_time = factorySpellWait.getC_time();
        long e_time = factorySpellWait.getE_time();

        holder.tv_title_name.setText(user_nickname);

        holder.tv_name.setText(good_name);
        // Both c_time and e_time are multiplied by 1000, so they are read as seconds; 1000 becomes
        // 1000000.
        holder.tv_start_time.setText("开团时间：" + DateUtil.getDateToString(c_time * 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.tv_end_time.setText("结束时间：" + DateUtil.getDateToString(e_time * 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.tv_spell_num.setText("组团人数：" + team_num);
        holder.tv_spell_num_now.setText("已参团人数：" + team_num_yes);
        holder.tv_price.setText("原价：¥" + price);
        holder.tv_spell_price.setText("优惠价：¥" + team_price);
        // Stripping backslashes turns an escaped path such as "\/img\/p.jpg" into "/img/p.jpg".
        String thumbUrl = "http://203.0.113.1:80" + good_photo;
        thumbUrl = thumbUrl.replace("\\", "");
        // Picasso replaces any earlier load on this recycled ImageView and shows the same image as
        // placeholder and on error.
        Picasso.with(context).load(thumbUrl).resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);


        // The user photo is built from a different host than the product photo, with the same
        // backslash stripping.
        String thumbUrl2 = "http://api.example:81" + user_photo;
        thumbUrl2 = thumbUrl2.replace("\\", "");
        // The avatar goes into the RoundImageView at 21 dp, with the same fallback image as the
        // product.
        Picasso.with(context).load(thumbUrl2).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.business_head);
        // The listener is replaced on every bind. It uses the captured item rather than
        // data.get(i), so a tap opens the team that was bound when the row was last drawn.
        holder.tv_check_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, FactorySpellOrder2Activity.class).putExtra("cid", factorySpellWait.getCid()));
            }
        });
        return view;
    }
    /**
     * View references are looked up once per inflated row. business_head is cast to
     * RoundImageView, so the layout must declare that type under that id.
     */
    class ViewHolder {
        LinearLayout ll_finish;
        RoundImageView business_head;
        TextView tv_title_name;
        TextView text_state;
        ImageView img_drug;
        TextView tv_name;
        TextView tv_start_time;//开团时间
        TextView tv_end_time;//结束时间
        TextView tv_spell_num;//组团人数
        TextView tv_spell_num_now;//已参团人数
        TextView tv_price;
        TextView tv_spell_price;
        TextView tv_check_details;


        public ViewHolder(View v) {
            ll_finish = (LinearLayout) v.findViewById(R.id.ll_finish);
            business_head = (RoundImageView) v.findViewById(R.id.business_head);
            tv_title_name = (TextView) v.findViewById(R.id.tv_title_name);
            text_state = (TextView) v.findViewById(R.id.text_state);
            img_drug = (ImageView) v.findViewById(R.id.img_drug);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_start_time = (TextView) v.findViewById(R.id.tv_start_time);//开团时间
            tv_end_time = (TextView) v.findViewById(R.id.tv_end_time);//结束时间
            tv_spell_num = (TextView) v.findViewById(R.id.tv_spell_num);//组团人数
            tv_spell_num_now = (TextView) v.findViewById(R.id.tv_spell_num_now);//已参团人数
            tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_spell_price = (TextView) v.findViewById(R.id.tv_spell_price);
            tv_check_details = (TextView) v.findViewById(R.id.tv_check_details);

        }
    }
}
