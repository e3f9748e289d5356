/*
 * Lists factory inventory lines in a four-column table of name, two counts and stock level.
 * Alternate rows are striped, and any line with 50 or fewer in stock is painted red with white
 * text. The ViewHolder saves each column's background from the freshly inflated layout so odd rows
 * can restore it after recycling. getView applies striping first and the stock warning second, so
 * the warning colour wins over the stripe.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.MsgFactoryInventoryBean;
import com.dratelio.caiyaowang.popupwindow.QRcodePopupWindow;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

public class MsgFactoryInventoryAdapter extends BaseAdapter {

    private Activity context;
    private View view;
    private List<MsgFactoryInventoryBean> data;
    private BaseApplication application;

    private MyProcessDialog myProcessDialog;
    private QRcodePopupWindow qRcodePopupWindow;

    public MsgFactoryInventoryAdapter(Activity context, View view) {
        this.context = context;
        this.view = view;

        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        qRcodePopupWindow = new QRcodePopupWindow(context);
    }

    public void setData(List<MsgFactoryInventoryBean> list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        if (data == null) return 0;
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
        ViewHolder viewHolder = null;
        // A new row is inflated only without a recycled view; the holder is built right after
        // inflation so it captures the layout's own backgrounds.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_factory_inventory, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MsgFactoryInventoryBean bean = data.get(i);

        // Stock is read once and used both as the fourth column's text and for the warning test.
        int kucun = bean.getStock();

        // Even positions (0, 2, 4 and so on) take the bg_msg_item colour; odd positions get back
        // the backgrounds saved at inflation, which undoes a stripe or warning colour left from
        // the row's previous use.
        if (i % 2 == 0) {
            viewHolder.tv1.setBackgroundResource(R.color.bg_msg_item);
            viewHolder.tv2.setBackgroundResource(R.color.bg_msg_item);
            viewHolder.tv3.setBackgroundResource(R.color.bg_msg_item);
            viewHolder.tv4.setBackgroundResource(R.color.bg_msg_item);

        } else {
            viewHolder.tv1.setBackgroundDrawable(viewHolder.bg1);
            viewHolder.tv2.setBackgroundDrawable(viewHolder.bg2);
            viewHolder.tv3.setBackgroundDrawable(viewHolder.bg3);
            viewHolder.tv4.setBackgroundDrawable(viewHolder.bg4);
        }

        viewHolder.tv1.setText(bean.getName());
        // Numeric fields are turned into text by string concatenation before reaching setText.
        viewHolder.tv2.setText(bean.getIntonum() + "");
        viewHolder.tv3.setText(bean.getSell() + "");
        viewHolder.tv4.setText(kucun + "");


        // Stock of exactly 50 turns red while 51 keeps the stripe; zero and negative counts also
        // take the red branch.
        if (kucun <= 50) {
            //库存不超过50时红色预警
            viewHolder.tv1.setBackgroundResource(R.color.red_yujing);
            viewHolder.tv2.setBackgroundResource(R.color.red_yujing);
            viewHolder.tv3.setBackgroundResource(R.color.red_yujing);
            viewHolder.tv4.setBackgroundResource(R.color.red_yujing);
            viewHolder.tv1.setTextColor(Color.WHITE);
            viewHolder.tv2.setTextColor(Color.WHITE);
            viewHolder.tv3.setTextColor(Color.WHITE);
            viewHolder.tv4.setTextColor(Color.WHITE);

        } else {
            // Text colour is reset on each non-warning row because a recycled row may still have
            // white text from a low-stock entry.
            viewHolder.tv1.setTextColor(context.getResources().getColor(R.color.text_color_28));
            viewHolder.tv2.setTextColor(context.getResources().getColor(R.color.text_color_28));
            viewHolder.tv3.setTextColor(context.getResources().getColor(R.color.text_color_28));
            viewHolder.tv4.setTextColor(context.getResources().getColor(R.color.text_color_28));
        }

        return view;
    }


    /**
     * bg1 to bg4 are read once, right after inflation, so they hold the layout's original
     * backgrounds before any bind changes them.
     */
    class ViewHolder {
        TextView tv1, tv2, tv3, tv4;
        Drawable bg1, bg2, bg3, bg4;

        public ViewHolder(View view) {
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            bg1 = tv1.getBackground();
            bg2 = tv2.getBackground();
            bg3 = tv3.getBackground();
            bg4 = tv4.getBackground();
        }
    }

}
