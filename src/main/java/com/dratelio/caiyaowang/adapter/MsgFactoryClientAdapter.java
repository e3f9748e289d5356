/*
 * Shows factory client entries as rows with a photo and a nickname, reusing rows through a
 * ViewHolder kept in the view tag. setData swaps in the list, getCount treats a missing list as
 * empty, and getView binds each position. The photo field holds a path that is joined to a fixed
 * server address before Picasso loads it. A static timedate helper turns a timestamp string in
 * seconds into formatted date text.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.MsgFactoryClientBean;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgFactoryClientAdapter extends BaseAdapter {

    private Activity context;
    private List<MsgFactoryClientBean> data;
    private BaseApplication application;
    private MyProcessDialog myProcessDialog;


    public MsgFactoryClientAdapter(Activity context) {
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
    }

    public void setData(List<MsgFactoryClientBean> list) {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (view == null) {
            // Shares the item_msg_business row layout, so the holder looks up the same image_drug
            // and user_name ids as the business list.
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_business, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MsgFactoryClientBean list = data.get(position);

        // The photo value is appended to a fixed server prefix to form the full URL; an empty path
        // yields only the server root.
        String url = "http://203.0.113.10:81" + list.getPhoto();
        // The image is scaled to an 80 dp square in pixels, with zanwu shown while loading and on
        // failure.
        Picasso.with(context).load(url)
                .resize(DisplayUtil.dip2px(context, 80), DisplayUtil.dip2px(context, 80))
                .error(R.mipmap.zanwu)      // optional
                .placeholder(R.mipmap.zanwu)  // optional
                .into(viewHolder.image_drug);

        viewHolder.user_name.setText(list.getNickname());
        return view;
    }


    /**
     * Parses time as seconds and multiplies by 1000L into milliseconds, so "3600" becomes 3600000
     * ms, one hour after the epoch; non-numeric text or values beyond the int range throw
     * NumberFormatException.
     */
    public static String timedate(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        @SuppressWarnings("unused")
        long lcc = Long.valueOf(time);
        int i = Integer.parseInt(time);
        return sdr.format(new Date(i * 1000L));

    }

    /**
     * Holds the image and nickname views of one inflated row.
     */
    class ViewHolder {
        ImageView image_drug;
        TextView user_name;

        public ViewHolder(View view) {
            image_drug = (ImageView) view.findViewById(R.id.image_drug);
            user_name = (TextView) view.findViewById(R.id.user_name);

        }
    }
}
