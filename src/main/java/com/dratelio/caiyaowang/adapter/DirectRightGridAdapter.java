/*
 * Backs a grid of second-level goods for one drug factory. setmList supplies the goods together
 * with a parent id, a drug name and a factory id, and those three values are only forwarded to the
 * next screen. Position 5 hides the data layout and shows a "more" image that opens
 * DrugSecondListActivity. Every other position shows a goods name and thumbnail and opens
 * DrugDetailsActivity with that goods' gid. Both intents carry the static buyType read from
 * DirectPurListActivity when the click happens.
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
import com.dratelio.caiyaowang.activity.homepage.DirectPurListActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugSecondListActivity;
import com.dratelio.caiyaowang.model.SecondDrug;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DirectRightGridAdapter extends BaseAdapter {
    private Activity context;
    private List<SecondDrug.GoodsBean> data;
    private String drugName;
    /**
     * Stays -1 until setmList is called; it is sent as the "id" extra of the more-list intent.
     */
    private int pid = -1;
    private int drugFactoryId;

    public DirectRightGridAdapter(Activity context) {
        this.context = context;
    }


    /**
     * All four values are replaced together, and nothing redraws until the caller notifies the
     * adapter of the change.
     */
    public void setmList(List<SecondDrug.GoodsBean> data, int pid, String drugName, int drugFactoryId) {
        this.data = data;
        this.pid = pid;
        this.drugName = drugName;
        this.drugFactoryId = drugFactoryId;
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
        // A new cell finds its five child views once and keeps them in the tag, so later binds
        // only read the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dir_right_grid, null);
            viewHolder.img_drug = convertView.findViewById(R.id.img_drug);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.ll_all = convertView.findViewById(R.id.ll_all);
            viewHolder.ll_data = convertView.findViewById(R.id.ll_data);
            viewHolder.img_drug_more = convertView.findViewById(R.id.img_drug_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The sixth cell is the "more" entry that opens the full list
        if (position == 5) {
            // Both branches set the visibility of img_drug_more and ll_data, because a recycled
            // cell may come from the other branch with the opposite state.
            viewHolder.img_drug_more.setVisibility(View.VISIBLE);
            viewHolder.ll_data.setVisibility(View.GONE);
            // The listener is replaced on every bind and reads pid, drugName and drugFactoryId
            // only when clicked, so it sends whatever setmList stored last.
            viewHolder.img_drug_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, DrugSecondListActivity.class)
                            .putExtra("id", pid)
                            .putExtra("buyType", DirectPurListActivity.buyType)
                            .putExtra("drugName", drugName)
                            .putExtra("drugFactoryId", drugFactoryId));
                }
            });
        } else {
            viewHolder.img_drug_more.setVisibility(View.GONE);
            viewHolder.ll_data.setVisibility(View.VISIBLE);
            SecondDrug.GoodsBean goodsBean = data.get(position);
            String name = goodsBean.getName();
            // A name that StringUtil.isEmpty rejects is shown as an empty string instead.
            if (StringUtil.isEmpty(name)) {
                name = "";
            }
            viewHolder.tv_name.setText(name);
            // The server's thumb path is appended to a fixed host, and then every backslash is
            // removed, so a thumb of \/upload\/a.jpg is loaded as /upload/a.jpg on that host.
            String url = "http://203.0.113.10:80" + goodsBean.getThumb();
            url = url.replace("\\", "");
            Picasso.with(context).load(url).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);
            // The click is set on ll_all, so the whole cell reacts. It uses the captured position
            // and reads data when clicked, so it opens whichever goods item sits at that position
            // at that time.
            viewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, DrugDetailsActivity.class)
                            .putExtra("id", data.get(position).getGid())
                            .putExtra("buyType", DirectPurListActivity.buyType));
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img_drug;
        TextView tv_name;
        LinearLayout ll_all;
        ImageView img_drug_more;
        LinearLayout ll_data;
    }
}
