/*
 * Lists wallet balance changes in rows of item_pocket_details. getView turns each record's numeric
 * reason code into a label through durgName. It formats the record's time, stored in seconds, as a
 * date string. It shows the amount with the record's effect text placed before it. setData stores
 * the list given by the caller, and a null list yields no rows.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.PocketDetails;
import com.dratelio.caiyaowang.utils.DateUtil;

import java.util.List;

public class PocketDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<PocketDetails> data;

    public PocketDetailsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PocketDetails> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // No rows are shown until setData supplies a list.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The three text views are looked up once per inflated row and cached in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pocket_details, null);
            holder = new ViewHolder();
            holder.tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_money_num = (TextView) convertView.findViewById(R.id.tv_money_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PocketDetails pocketDetails = data.get(position);
        String effect = pocketDetails.getEffect();
        double amount = pocketDetails.getAmount();
        long c_time = pocketDetails.getC_time();
        int from = pocketDetails.getFrom();
        holder.tv_drug_name.setText(durgName(from));
        // c_time is in seconds and is multiplied by 1000 to give milliseconds, for example
        // 1500000000 becomes 1500000000000.
        String time = DateUtil.getDateToString(c_time*1000,"yyyy-MM-dd HH:mm:ss");
        holder.tv_time.setText(time);
        // The effect text is placed directly before the double amount, so "+" and 12.5 show
        // "+12.5", and a whole amount such as 10 shows as "10.0".
        holder.tv_money_num.setText(effect+amount);
        return convertView;
    }

    class ViewHolder {
        TextView tv_drug_name;
        TextView tv_time;
        TextView tv_money_num;
    }

    // from: 用户钱包变动原因
    private String durgName(int from){
        String f="";
        // Codes 1 to 9 each map to a fixed label, and any other code gives an empty string, which
        // leaves the row's name blank.
        switch (from){
            case 1:
                f = "充值";
                break;
            case 2:
                f = "取现";
                break;
            case 3:
                f = "支付订单";
                break;
            case 4:
                f = "订单完成返回所支付隐藏价格的花费";
                break;
            case 5:
                f = "产品返利";
                break;
            case 6:
                f = "支付查看隐藏价格的钱 ";
                break;
            case 7:
                f = "共享返利";
                break;
            case 8:
                f = "支付用户产品返利金";
                break;
            case 9:
                f = "支付用户共享返利金";
                break;
        }
        return f;
    }
}
