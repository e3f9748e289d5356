/*
 * Lists second-level drug categories, with each row showing the category name above a
 * non-scrolling grid of that category's goods. Each row's holder owns its own
 * DirectRightGridAdapter, which is attached to the grid when the row is inflated. On each bind,
 * getView hands that adapter the goods, the category id and name, and the factory id given to
 * setData, then asks it to redraw. When a category has exactly five goods, a sixth empty entry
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

public class DirectPurRightAdapter extends BaseAdapter {
    private Activity context;
    private List<SecondDrug> data;
    /**
     * Goods list of the row bound most recently; it is reassigned on every getView call.
     */
    private List<SecondDrug.GoodsBean> list;
    private int drugFactoryId;

    public DirectPurRightAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Only stores the list and the factory id; the caller refreshes the list view afterwards.
     */
    public void setData(List<SecondDrug> data, int id) {
        this.data = data;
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
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_direct_right, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SecondDrug secondDrug = data.get(i);
        String name = secondDrug.getCatname();
        if (StringUtil.isEmpty(name)) {
            name = "";
        }
        holder.tv_name.setText(name);
        list = secondDrug.getGoods();
        // a full row of five gets a sixth placeholder entry for the "more" cell
        if (list.size() == 5) {
            SecondDrug.GoodsBean goodsBean = new SecondDrug.GoodsBean();
            goodsBean.setGid(-1);
            // This adds to the list held by the SecondDrug itself, so when the same row is bound
            // again it sees six entries and appends nothing more: 5 becomes 6, and 6 stays 6.
            list.add(goodsBean);
        }
        int id = secondDrug.getId();
        // The grid adapter stays with the row view when the row is recycled, so it has to be given
        // the new category's data and notified on every bind.
        holder.adapter.setmList(list, id,name, drugFactoryId);
        holder.adapter.notifyDataSetChanged();
        return view;
    }

    class ViewHolder {
        TextView tv_name;
        NoScrollGridView gridView;
        DirectRightGridAdapter adapter;

        public ViewHolder(View v) {
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            gridView = (NoScrollGridView) v.findViewById(R.id.gridView);
            // Created once per inflated row and kept in the holder, so recycled rows reuse it.
            adapter = new DirectRightGridAdapter(context);
            gridView.setAdapter(adapter);
            v.setTag(this);
        }
    }
}
