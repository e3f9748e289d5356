/*
 * Lists a manufacturer's group-buy orders that are still waiting to fill. Each row shows the
 * starter, the product, the start time, member counts, prices and a live countdown to the group's
 * end. getView binds a row, starts a one-second CountDownTimer on that row's remaining-time view,
 * and records the timer in leftTimeMap keyed by that view. Since rows are recycled, the timer
 * already tied to a reused view is cancelled before a new one starts, so each text view has one
 * timer writing to it. cancelAllTimers stops all timers and empties the map.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrder2Activity;
import com.dratelio.caiyaowang.model.FactorySpellWait;
import com.dratelio.caiyaowang.utils.DateFormatUtils;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 厂家拼团订单 待成团 适配器：每行显示离拼团结束的剩余时间
 */
public class FactorySpellWaitAdapter extends BaseAdapter {
    private List<FactorySpellWait> data;
    private Activity context;
    /**
     * Maps each remaining-time text view to the timer that updates it. Keys are views, not
     * positions, so there is one entry per inflated row, not per data item.
     */
    private Map<TextView, CountDownTimer> leftTimeMap = new HashMap<>();

    public FactorySpellWaitAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Stores the reference only. Timers of rows already bound keep running until those rows are
     * bound again or cancelAllTimers is called.
     */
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
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_factory_spell_wait, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final FactorySpellWait factorySpellWait = data.get(i);

        holder.tv_title_name.setText(factorySpellWait.getUser_nickname());
        holder.tv_name.setText(factorySpellWait.getGood_name());
        // c_time、e_time 为秒
        holder.tv_start_time.setText("开团时间：" + DateUtil.getDateToString(factorySpellWait.getC_time() * 1000, "yyyy-MM-dd HH:mm:ss"));
        holder.tv_spell_num.setText("组团人数：" + factorySpellWait.getTeam_num());
        holder.tv_spell_num_now.setText("已参团人数：" + factorySpellWait.getTeam_num_yes());
        holder.tv_price.setText("原价：¥" + factorySpellWait.getPrice());
        holder.tv_spell_price.setText("优惠价：¥" + factorySpellWait.getTeam_price());

        // 复用的行先停掉原来的倒计时，再按本行的结束时间重新倒计时
        CountDownTimer old = leftTimeMap.get(holder.tv_surplus_time);
        // Without this cancel, a recycled row would have two timers writing different end times
        // into the same view.
        if (old != null) {
            old.cancel();
        }
        // A final copy so that the anonymous timer can refer to it.
        final TextView tv_surplus_time = holder.tv_surplus_time;
        // The duration is the end time in ms minus now; an end 90 s away gives about 90000 ms. An
        // end already past gives a duration of zero or less, and the timer then finishes at once
        // and shows the ended text.
        CountDownTimer timer = new CountDownTimer(factorySpellWait.getE_time() * 1000 - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining whole seconds go to DateFormatUtils.change for display.
                tv_surplus_time.setText("剩余时间：" + DateFormatUtils.change(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                tv_surplus_time.setText("拼团已结束");
            }
        };
        timer.start();
        // Replaces any entry for this view, so the map never grows beyond the number of inflated
        // rows.
        leftTimeMap.put(holder.tv_surplus_time, timer);

        // Backslashes are removed from the joined address before loading. The image is resized to
        // 85 dp square, and the placeholder also shows on error.
        String thumbUrl = ("http://203.0.113.1:80" + factorySpellWait.getGood_photo()).replace("\\", "");
        Picasso.with(context).load(thumbUrl).resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);
        // The starter's avatar is treated the same way at 21 dp square.
        String thumbUrl2 = ("http://api.example:81" + factorySpellWait.getUser_photo()).replace("\\", "");
        Picasso.with(context).load(thumbUrl2).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.business_head);
        // The listener is set again on every bind, so a recycled row opens the detail screen for
        // its current item and passes that item's cid.
        holder.tv_check_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, FactorySpellOrder2Activity.class).putExtra("cid", factorySpellWait.getCid()));
            }
        });
        return view;
    }

    /**
     * 停止所有行的倒计时（页面销毁时调用）
     */
    public void cancelAllTimers() {
        // Cancels each timer and then clears the map, so later getView calls start from an empty
        // map.
        for (CountDownTimer timer : leftTimeMap.values()) {
            timer.cancel();
        }
        leftTimeMap.clear();
    }

    /**
     * Caches the row's views in the tag so that recycled rows skip the lookups.
     */
    class ViewHolder {
        RoundImageView business_head;
        TextView tv_title_name;
        ImageView img_drug;
        TextView tv_name;
        TextView tv_start_time;
        TextView tv_surplus_time;
        TextView tv_spell_num;
        TextView tv_spell_num_now;
        TextView tv_price;
        TextView tv_spell_price;
        TextView tv_check_details;

        public ViewHolder(View v) {
            business_head = (RoundImageView) v.findViewById(R.id.business_head);
            tv_title_name = (TextView) v.findViewById(R.id.tv_title_name);
            img_drug = (ImageView) v.findViewById(R.id.img_drug);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_start_time = (TextView) v.findViewById(R.id.tv_start_time);
            tv_surplus_time = (TextView) v.findViewById(R.id.tv_surplus_time);
            tv_spell_num = (TextView) v.findViewById(R.id.tv_spell_num);
            tv_spell_num_now = (TextView) v.findViewById(R.id.tv_spell_num_now);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_spell_price = (TextView) v.findViewById(R.id.tv_spell_price);
            tv_check_details = (TextView) v.findViewById(R.id.tv_check_details);
        }
    }
}
