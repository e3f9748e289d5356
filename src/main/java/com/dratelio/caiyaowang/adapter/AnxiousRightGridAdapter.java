/*
 * Backs a grid of goods for one category, in which the cell at position 5 becomes a button that
 * opens the category's full list. The owner calls setmList with the goods, the category id, the
 * category name and a factory id, and then asks the grid to redraw. getView reads those fields, so
 * they have to be set before the grid lays out. Cells at other positions show the goods name and
 * thumbnail and open a details screen for that goods id. Both kinds of click pass the purchase
 * type that AnxiousPurchaseActivity holds statically.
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
import com.dratelio.caiyaowang.activity.homepage.AnxiousPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugSecondListActivity;
import com.dratelio.caiyaowang.model.SecondDrug;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AnxiousRightGridAdapter extends BaseAdapter {
    private Activity context;
    private List<SecondDrug.GoodsBean> data;
    /**
     * Category id that the "more" cell passes to the list screen; it stays -1 until setmList is
     * called.
     */
    private int pid = -1;
    private int drugFactoryId;
    private String drugName;

    public AnxiousRightGridAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Only swaps the stored values and sends no notification, so the caller must call
     * notifyDataSetChanged afterwards for the grid to show the change.
     */
    public void setmList(List<SecondDrug.GoodsBean> list, int pid, String drugName, int id) {
        this.data = list;
        this.pid = pid;
        this.drugName = drugName;
        this.drugFactoryId = id;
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
        // Valid only for positions below getCount; while no list is set, getCount is 0.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i1, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row view is inflated only when none is offered for recycling; otherwise the holder
        // stored in its tag supplies the cached child views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dir_right_grid, null);
            holder.img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            holder.ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
            holder.img_drug_more = (ImageView) convertView.findViewById(R.id.img_drug_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the sixth cell is a "more" button that opens the full list
        if (i1 == 5) {
            // Each branch sets both visibilities, because a recycled view may come from the other
            // kind of cell.
            holder.img_drug_more.setVisibility(View.VISIBLE);
            holder.ll_data.setVisibility(View.GONE);
            holder.img_drug_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, DrugSecondListActivity.class)
                            .putExtra("id", pid)
                            .putExtra("buyType", AnxiousPurchaseActivity.buyType)
                            .putExtra("drugName", drugName)
                            .putExtra("drugFactoryId", drugFactoryId));
                }
            });

        } else {
            holder.img_drug_more.setVisibility(View.GONE);
            holder.ll_data.setVisibility(View.VISIBLE);
            // Position 5 never reaches this line, so the list entry at that index is never read
            // for display.
            SecondDrug.GoodsBean goodsBean = data.get(i1);
            String goodsName = goodsBean.getName();
            if (StringUtil.isEmpty(goodsName)) {
                goodsName = "";
            }
            holder.tv_name.setText(goodsName);
            // The thumb path is joined to a fixed server prefix, and every backslash is then
            // removed, so an escaped path such as \/up\/a.jpg becomes /up/a.jpg.
            String url = "http://203.0.113.10:80" + goodsBean.getThumb();
            url = url.replace("\\", "");
            // The same drawable is shown while the image loads and is kept if the load fails.
            Picasso.with(context).load(url).error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu).into(holder.img_drug);
            holder.ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time rather than at bind time, so the screen opens
                    // for whatever goods is at this position when the cell is tapped.
                    context.startActivity(new Intent(context, DrugDetailsActivity.class)
                            .putExtra("id", data.get(i1).getGid())
                            .putExtra("buyType", AnxiousPurchaseActivity.buyType));
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img_drug;
        TextView tv_name;
        LinearLayout ll_all;
        LinearLayout ll_data;
        ImageView img_drug_more;
    }
}
