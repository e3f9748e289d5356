/*
 * Binds second-level categories to rows that show a category name and a rounded thumbnail. setData
 * hands over the list, and getView reads it by position, inflating a row only when no recycled
 * view is supplied. The holder finds its child views once, in its constructor, and stores itself
 * as the view's tag, which is how later calls get it back.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.ClassifySecondList;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClassifyRightAdapter extends BaseAdapter {
    private Activity context;
    private List<ClassifySecondList> data;


    public ClassifyRightAdapter(Activity context) {
        this.context = context;

    }

    /**
     * Replaces the backing list; call notifyDataSetChanged afterwards to redraw.
     */
    public void setData(List<ClassifySecondList> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_right, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassifySecondList classifyList = data.get(i);
        String catname = classifyList.getCatname();
        // When StringUtil.isEmpty reports the name as empty, the empty string is set in its place.
        if (StringUtil.isEmpty(catname)) {
            catname = "";
        }
        holder.tv_name.setText(catname);
        // The model's thumb path is appended to a fixed server prefix and has its backslashes
        // removed before loading.
        String url = "http://203.0.113.10:80" + classifyList.getThumb();
        url = url.replace("\\", "");
        Picasso.with(context).load(url).error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu).into(holder.imageView);
        return convertView;
    }

    class ViewHolder {
        RoundImageView imageView;
        TextView tv_name;
        LinearLayout ll_all;
        /**
         * Looks up the three child views once for each inflated row and tags the view with this
         * holder, so getView can recover it with getTag.
         */
        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            imageView = (RoundImageView) view.findViewById(R.id.imageView);
            ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            view.setTag(this);
        }
    }
}
