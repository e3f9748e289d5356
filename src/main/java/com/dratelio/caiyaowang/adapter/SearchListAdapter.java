/*
 * Binds a list of SearchDrug results to list rows, showing each drug's name, its stock count and a
 * thumbnail. setData only replaces the reference, so callers must call notifyDataSetChanged
 * afterwards for the list to redraw. Rows are reused through a ViewHolder stored in the view's
 * tag.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.SearchDrug;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchListAdapter extends BaseAdapter{

    private Context context;
    private List<SearchDrug> data;

    public SearchListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchDrug> data){
        this.data = data;
    }

    @Override
    public int getCount() {
        // Returning 0 before setData is called lets the list attach this adapter with no data yet.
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

        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_classify_list, null);
            viewHolder = new ViewHolder();
            viewHolder.img_drug = (ImageView) view.findViewById(R.id.img_drug);
            viewHolder.tv_drug_name = (TextView) view.findViewById(R.id.tv_drug_name);
            viewHolder.tv_drug_number = (TextView) view.findViewById(R.id.tv_drug_number);
            // Storing the holder on the view lets later calls for a reused row skip the
            // findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SearchDrug searchDrug = data.get(i);

        int id = searchDrug.getId();
        String name = searchDrug.getName();
        int stock = searchDrug.getStock();

        viewHolder.tv_drug_name.setText(name);
        // For a stock of 5 the label reads 库存5件.
        viewHolder.tv_drug_number.setText("库存" + stock + "件");

        String thumb = searchDrug.getThumb();
        // The thumb value is used as a path and appended to a fixed host prefix, then backslashes
        // are stripped from the whole URL; Picasso shows the zanwu image while loading and when
        // loading fails.
        String tempThumb = "http://203.0.113.1:80" + thumb;
        String url = tempThumb.replace("\\", "");
        Picasso.with(context).load(url).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);
        return view;
    }

    class ViewHolder{
        ImageView img_drug;
        TextView tv_drug_name;
        TextView tv_drug_number;
    }
}
