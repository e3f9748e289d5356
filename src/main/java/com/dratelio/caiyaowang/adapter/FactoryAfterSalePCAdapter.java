/*
 * Binds a list of order records to rows that show a user name, a year-and-month date, a license
 * text, a small logo, and up to three photo thumbnails with a count of any extra photos. The
 * caller passes the records through setData, and getView inflates or reuses a row, keeps its views
 * in a holder and loads each image through Picasso from a fixed host. Photo paths are cleaned by
 * Imagerepleace before loading, while the logo path is used as given. YearMon turns the record's
 * c_time into year-and-month text.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.FactoryAllOrder;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FactoryAfterSalePCAdapter extends BaseAdapter {



    Context context;

    public FactoryAfterSalePCAdapter(Context context){
        this.context=context;
    }
    /**
     * Null until setData is called; getCount and getView read it directly, so setData must run
     * before the adapter is attached.
     */
    List<FactoryAllOrder> list;
    public void setData(List<FactoryAllOrder> list){
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewhoder holder;
        // Views are looked up only when a row is first inflated; a recycled row gets its holder
        // back from the tag.
        if(convertView==null){
            convertView= View.inflate(context,R.layout.factory_item_help_finish,null);
            holder=new viewhoder();
            holder.applydate = (TextView) convertView.findViewById(R.id.applydate);
            holder.factory_process_image1 = (ImageView) convertView.findViewById(R.id.factory_process_image1);
            holder.factory_process_image2 = (ImageView) convertView.findViewById(R.id.factory_process_image2);
            holder.factory_process_image3 = (ImageView) convertView.findViewById(R.id.factory_process_image3);
            holder.medicine_name_text = (TextView) convertView.findViewById(R.id.medicine_name_text);
            holder.medicineshop_logo = (ImageView) convertView.findViewById(R.id.medicineshop_logo);
            holder.message_text = (TextView) convertView.findViewById(R.id.message_text);
            holder.remaining_imagesize_finish = (TextView) convertView.findViewById(R.id.remaining_imagesize_finish);
            convertView.setTag(holder);
        }else{
            holder= ((viewhoder) convertView.getTag());
        }
        String photp = list.get(position).getPhoto();
        // This local list of photo paths shadows the field, which is why the later reads use
        // this.list; getPhotos must not return null, since its size is read below.
        List<String> list = this.list.get(position).getPhotos();
        holder.medicine_name_text.setText(""+this.list.get(position).getUsername());
        // c_time is turned into a string so that YearMon can parse it back, so the value must fit
        // in an int.
        holder.applydate.setText(YearMon( ""+this.list.get(position).getC_time()));
        holder.message_text.setText(this.list.get(position).getLicense());





        // The logo path is appended to the host prefix without any cleaning and is shown as a 21dp
        // square.
        Picasso.with(context)
                .load("http://api.shop.example:81" +photp)
                .resize( DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.medicineshop_logo);
        // Up to three photos fill the slots, empty slots show the placeholder, and any remainder
        // appears as a count, so 5 photos show "+2".
            Picasso.with(context)
                    .load(list.size()>0?Imagerepleace(list.get(0)):null)
                    .resize( DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.factory_process_image1);
            Picasso.with(context)
                    .load(list.size()>1?Imagerepleace(list.get(1)):null)
                    .resize( DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.factory_process_image2);
            Picasso.with(context)
                    .load(list.size()>2?Imagerepleace(list.get(2)):null)
                    .resize( DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(holder.factory_process_image3);
        // Visibility is set in both branches because a recycled row may still show the count from
        // an earlier item; with exactly three photos the label is hidden.
        if(list.size()>3){
            int sizsd=list.size()-3;
            holder.remaining_imagesize_finish.setVisibility(View.VISIBLE);
            holder.remaining_imagesize_finish.setText("+"+sizsd);
        }  else{
            holder.remaining_imagesize_finish.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Parses the string as seconds, scales it by 1000 to milliseconds and formats year and month
     * using the default locale and time zone.
     */
    public static String YearMon(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        long lt = Long.valueOf(timestamp);
        int i = Integer.parseInt(timestamp);
        Date date = new Date(i * 1000l);
        return sdf.format(date);
    }
    /**
     * A photo entry such as "/img\/a.jpg" in quotes loses its first and last characters, gains the
     * host prefix and has its backslashes removed, giving a path ending in /img/a.jpg; entries
     * shorter than two characters make substring throw.
     */
    private String Imagerepleace(String string) {
        String substring = string.substring(1, string.length() - 1);
        String imgaeUrl= "http://api.shop.example:81"+substring;
        return imgaeUrl.replace("\\","");
    }

    /**
     * Holds a row's child views so that recycled rows skip the lookups.
     */
    class viewhoder {
        TextView medicine_name_text;
        ImageView  medicineshop_logo;
        ImageView factory_process_image1;
        ImageView factory_process_image2;
        ImageView factory_process_image3;
        TextView remaining_imagesize_finish;
        TextView message_text;
        TextView applydate;

    }
}
