/*
 * Lists group-buy entries with the starter's nickname, avatar, number of open places and a per-row
 * countdown, in one of two layouts chosen by type. Each bind cancels the countdown already
 * attached to the row's time TextView, starts a new one and records it in leftTimeMap, so a
 * recycled view never runs two timers. cancelAllTimers stops and forgets every timer and is meant
 * for when the list goes away. Join-button taps go to the caller's Callback with the whole list,
 * and the row position travels in the button's tag.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.interfaces.SpellInterface;
import com.dratelio.caiyaowang.model.Spell;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.TextViewTimeCountUtil;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpellAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Spell> data;
    private Context context;
    private int type;
    private Callback callback;
    /**
     * Keyed by the TextView each countdown writes into, so rebinding a recycled row finds and
     * cancels the old timer for that same view.
     */
    private Map<TextView, TextViewTimeCountUtil> leftTimeMap = new HashMap<>();
    private SpellInterface spellInterface;

    public interface Callback {
        public void click(View v, List<Spell> data);
    }

    /**
     * A type of 0 selects the details layout; any other value selects the popup layout.
     */
    public SpellAdapter(Context context, int type, Callback callback, SpellInterface spellInterface) {
        this.context = context;
        this.type = type;
        this.callback = callback;
        this.spellInterface = spellInterface;
    }

    public void setData(List<Spell> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // No setTag call is needed here because the ViewHolder constructor tags the view with
            // itself, which is what getTag returns for recycled views.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spell, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Spell spell = data.get(position);
        String nickname = spell.getNickname();//昵称
        int teamNum = spell.getTeam_num();//成团人数
        int teamNumYes = spell.getTeam_num_yes();//参与人数
        // Clamped at zero. For example, team_num 5 with team_num_yes 7 gives -2, which is shown as
        // 0.
        int surplusNum = teamNum - teamNumYes;//剩余人数
        if (surplusNum < 0) {
            surplusNum = 0;
        }
        long eTime = spell.getE_time();//拼团结束时间

        // The end time is in seconds, so it is scaled to epoch milliseconds for comparison with
        // System.currentTimeMillis. For example, 1500 becomes 1500000.
        long lastTime = (eTime * 1000);
        if (StringUtil.isEmpty(nickname)) {
            nickname = "";
        }

        if (type == 0) {
            viewHolder.rl_details.setVisibility(View.VISIBLE);
            viewHolder.rl_popup.setVisibility(View.GONE);

            TextViewTimeCountUtil tivTimeCount = leftTimeMap.get(viewHolder.tv_surplus_time);
            if (tivTimeCount != null) {
                tivTimeCount.cancel();
            }

            // Milliseconds left until the end time. This value is passed straight to the countdown
            // together with a one-second tick, the spell id and the SpellInterface.
            long fiveMiniteSecond = lastTime - System.currentTimeMillis();
            TextViewTimeCountUtil timeCountUtil = new TextViewTimeCountUtil(fiveMiniteSecond, 1 * 1000, viewHolder.tv_surplus_time, spell.getSpellid(), spellInterface);
            timeCountUtil.start();
            leftTimeMap.put(viewHolder.tv_surplus_time, timeCountUtil);

            viewHolder.tv_name.setText(nickname);
            viewHolder.tv_surplus_num.setText(surplusNum + "");

            String imgUrl = ("http://api.pharmacy-shop.example:81" + spell.getPhoto()).replace("\\", "");
            Picasso.with(context).load(imgUrl).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_head);

            viewHolder.btn_spell.setOnClickListener(this);
            // The position is stored on the button so the Callback can index into the list it
            // receives.
            viewHolder.btn_spell.setTag(position);
        } else {
            viewHolder.rl_details.setVisibility(View.GONE);
            viewHolder.rl_popup.setVisibility(View.VISIBLE);

            // Same timer handling as the details branch, but keyed on the popup's own time view.
            TextViewTimeCountUtil tivTimeCount = leftTimeMap.get(viewHolder.tv_surplus_time_popup);
            if (tivTimeCount != null) {
                tivTimeCount.cancel();
            }

            long fiveMiniteSecond = lastTime - System.currentTimeMillis();
            TextViewTimeCountUtil timeCountUtil = new TextViewTimeCountUtil(fiveMiniteSecond, 1 * 1000, viewHolder.tv_surplus_time_popup, spell.getSpellid(), spellInterface);
            timeCountUtil.start();
            leftTimeMap.put(viewHolder.tv_surplus_time_popup, timeCountUtil);


            viewHolder.tv_name_popup.setText(nickname);
            viewHolder.tv_surplus_num_popup.setText(surplusNum + "");
            String imgUrl = ("http://api.pharmacy-shop.example:81" + spell.getPhoto()).replace("\\", "");
            Picasso.with(context).load(imgUrl).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_head_popup);

            viewHolder.btn_spell_popup.setOnClickListener(this);
            viewHolder.btn_spell_popup.setTag(position);
        }
        return convertView;
    }

    /**
     * Cancels every stored countdown and swallows any exception, so one failure does not stop the
     * rest. It then empties the map, and later binds start fresh timers.
     */
    public void cancelAllTimers() {
        Iterator<Map.Entry<TextView, TextViewTimeCountUtil>> it = leftTimeMap.entrySet().iterator();
        while (it.hasNext()) {
            try {
                Map.Entry<TextView, TextViewTimeCountUtil> entry = it.next();
                TextViewTimeCountUtil counter = entry.getValue();
                if (counter != null)
                    counter.cancel();
            } catch (Exception e) {

            }
        }
        leftTimeMap.clear();
    }

    class ViewHolder {
        private RelativeLayout rl_details;
        private RoundImageView img_head;
        private TextView tv_name;
        private TextView btn_spell;
        private TextView tv_surplus_num;
        private TextView tv_surplus_time;
        private RelativeLayout rl_popup;
        private RoundImageView img_head_popup;
        private TextView tv_name_popup;
        private TextView btn_spell_popup;
        private TextView tv_surplus_num_popup;
        private TextView tv_surplus_time_popup;

        public ViewHolder(View view) {
            rl_details = (RelativeLayout) view.findViewById(R.id.rl_details);
            img_head = (RoundImageView) view.findViewById(R.id.img_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            btn_spell = (TextView) view.findViewById(R.id.btn_spell);
            tv_surplus_num = (TextView) view.findViewById(R.id.tv_surplus_num);
            tv_surplus_time = (TextView) view.findViewById(R.id.tv_surplus_time);
            rl_popup = (RelativeLayout) view.findViewById(R.id.rl_popup);
            img_head_popup = (RoundImageView) view.findViewById(R.id.img_head_popup);
            tv_name_popup = (TextView) view.findViewById(R.id.tv_name_popup);
            btn_spell_popup = (TextView) view.findViewById(R.id.btn_spell_popup);
            tv_surplus_num_popup = (TextView) view.findViewById(R.id.tv_surplus_num_popup);
            tv_surplus_time_popup = (TextView) view.findViewById(R.id.tv_surplus_time_popup);
            view.setTag(this);
        }
    }

    /**
     * Shared handler for both join buttons; the receiver reads the row position from the tag on v.
     */
    @Override
    public void onClick(View v) {
        callback.click(v, data);
    }
}
