/*
 * Shows drug categories, each with its name and a grid of its goods. setData supplies the
 * categories and a factory id, and getView reuses rows through a ViewHolder that owns one grid
 * adapter. On each bind the category's goods, id and name, along with the factory id, go to that
 * grid adapter, which is then refreshed. When a category has exactly five goods, a marker item
 * with gid -1 is appended first.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.SecondDrug;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.NoScrollGridView;

import java.util.List;

public class AnxiousPurRightAdapter extends BaseAdapter {

    private Activity context;
    private List<SecondDrug> data;
    /**
     * Holds the goods of whichever row was bound last.
     */
    private List<SecondDrug.GoodsBean> list;
    private int drugFactoryId;


    /**
     * Stores references only; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<SecondDrug> data, int drugFactoryId) {
        this.data = data;
        this.drugFactoryId = drugFactoryId;
    }

    public AnxiousPurRightAdapter(Activity context) {
        this.context = context;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_direct_right, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SecondDrug secondDrug = data.get(position);
        String catname = secondDrug.getCatname();
        // A null or empty name becomes "", so the title and the grid adapter both receive a
        // non-null string.
        if (StringUtil.isEmpty(catname)) {
            catname = "";
        }
        holder.tv_name.setText(catname);

        // The category's own list is used, not a copy, so the marker appended below stays in the
        // model.
        list = secondDrug.getGoods();

        // a placeholder entry is appended when exactly five goods are shown
        if (list.size() == 5) {
            SecondDrug.GoodsBean goodsBean = new SecondDrug.GoodsBean();
            goodsBean.setGid(-1);
            list.add(goodsBean);
        }

        int id = secondDrug.getId();
        holder.adapter.setmList(this.list, id, catname, drugFactoryId);
        holder.adapter.notifyDataSetChanged();
        return view;
    }

    class ViewHolder {
        TextView tv_name;
        NoScrollGridView gridView;
        /**
         * Each row owns one grid adapter, attached to its grid at creation; rebinding only swaps
         * the adapter's data.
         */
        AnxiousRightGridAdapter adapter;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            gridView = (NoScrollGridView) view.findViewById(R.id.gridView);
            adapter = new AnxiousRightGridAdapter(context);
            gridView.setAdapter(adapter);
            view.setTag(this);
        }
    }
}
