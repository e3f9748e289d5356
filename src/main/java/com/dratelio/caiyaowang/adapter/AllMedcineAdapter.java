/*
 * Fills a list of ordered medicines with a thumbnail and a name. The owner supplies the list
 * through setData, and getCount treats a null list as empty. getView reuses rows by keeping a
 * ViewHolder in the view's tag. Each thumbnail path is prefixed with a fixed image host, stripped
 * of backslashes and loaded into the row with Glide.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.OrderAllBean;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

public class AllMedcineAdapter extends BaseAdapter {

    private Activity context;
    private BaseApplication application;
    private String choosefiction;//属性
    private MyProcessDialog myProcessDialog;
    private List<OrderAllBean> data;

    public AllMedcineAdapter(Activity context, BaseApplication application) {
        this.context = context;
        this.application = application;
        myProcessDialog = new MyProcessDialog(context);
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<OrderAllBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // data is null until setData is called, and this check lets the list show no rows instead
        // of failing.
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflating with a null parent means the layout params declared on the item's root are
            // not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_order_allmedcine, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        int size = data.size();
        // The server path is appended to the host, so "/img/a.jpg" becomes host + "/img/a.jpg".
        final String thumb = "http://203.0.113.23:80" + data.get(position).getThumb();

        // Removes every backslash, e.g. a JSON-escaped "\/img\/a.jpg" becomes "/img/a.jpg" before
        // Glide loads it.
        String replace = thumb.replace("\\", "");
        Glide.with(context).load(replace).into(holder.round_image);
        String goods_name = data.get(position).getGoods_name();
        holder.tv_name.setText(goods_name);

        return view;
    }

    class ViewHolder {
        ImageView round_image;
        TextView tv_name;

        public ViewHolder(View v) {
            round_image = (ImageView) v.findViewById(R.id.round_image);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
