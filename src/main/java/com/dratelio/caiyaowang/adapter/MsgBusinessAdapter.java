/*
 * Shows business entries as rows with a logo image and a name, reusing rows through a ViewHolder
 * kept in the view tag. setData swaps in the list, getCount treats a missing list as empty, and
 * getView binds the entry at each position. Picasso loads each logo asynchronously into the row's
 * image view. A static timedate helper turns a timestamp string in seconds into formatted date
 * text.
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
import com.dratelio.caiyaowang.model.MsgBusinessList;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgBusinessAdapter extends BaseAdapter {

    private Activity context;
    private List<MsgBusinessList> data;
    private BaseApplication application;

    private MyProcessDialog myProcessDialog;


    public MsgBusinessAdapter(Activity context) {
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
    }

    public void setData(List<MsgBusinessList> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_business, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The entry is fetched once and reused for both the logo URL and the name.
        MsgBusinessList list = data.get(position);

        String url = list.getLogo();
        // Picasso fetches the logo off the main thread and scales it to an 80 dp square converted
        // to pixels for the screen density; the zanwu image shows while loading and replaces a
        // logo that fails to load.
        Picasso.with(context).load(url)
                .resize(DisplayUtil.dip2px(context, 80), DisplayUtil.dip2px(context, 80))
                .error(R.mipmap.zanwu)      // optional
                .placeholder(R.mipmap.zanwu)  // optional
                .into(viewHolder.image_drug);

        viewHolder.user_name.setText(list.getName());
        return view;
    }


    /**
     * Reads time as whole seconds since the epoch and formats it in the device's default time
     * zone; for example "86400" becomes 86400000 ms, one day after the epoch. Text that is not a
     * number throws NumberFormatException, and Integer.parseInt also rejects values outside the
     * int range.
     */
    public static String timedate(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        @SuppressWarnings("unused")
        long lcc = Long.valueOf(time);
        int i = Integer.parseInt(time);
        // The 1000L literal makes the product a long, so seconds above about 2,147,483 do not wrap
        // around as they would in int arithmetic.
        return sdr.format(new Date(i * 1000L));

    }


    /**
     * Caches the image and name views of one inflated item_msg_business row.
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
