/*
 * Lists DrugFactory entries as rows of item_shop_store with a name, a logo loaded by Picasso and a
 * checkbox shown only when the entry's isShow is true. Ticking a box writes the new state into
 * that row's DrugFactory and then reports the entry to the OnShowItemClickListener, so the
 * listener must be set before any box can change. Callers supply the list through setData, and
 * getCount reports zero until then.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.DrugFactory;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyShopStoreAdapter extends BaseAdapter {
    private Context context;
    private List<DrugFactory> data;
    /**
     * Overwritten with the current row's entry on each getView call, so it holds only the most
     * recently bound item.
     */
    private DrugFactory drugFactory;

    public MyShopStoreAdapter(Context context) {
        this.context=context;
    }

    public void setData(List<DrugFactory> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data == null){
            return 0;
        }else {
            return data.size();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_store,null);
            holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            holder.img_drug = (ImageView)convertView.findViewById(R.id.img_drug);
            holder.tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        drugFactory = data.get(position);
        // the row's own item, so a later bound row does not receive this row's check changes
        final DrugFactory item = drugFactory;
        holder.tv_drug_name.setText(drugFactory.getName());
        // Removing backslashes turns an escaped path such as img\/a.png into img/a.png before
        // Picasso loads it.
        String head_url = drugFactory.getLogo().replace("\\","");
        // The logo is resized to a 30dp square, and the zanwu image is shown while loading and
        // when loading fails.
        Picasso.with(context).load(head_url).resize(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(holder.img_drug);

        if (drugFactory.isShow()){
            holder.checkbox.setVisibility(View.VISIBLE);
        }else {
            holder.checkbox.setVisibility(View.GONE);
        }

        // A fresh listener is attached on every bind because the row may be recycled from another
        // position.
        holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    item.setChecked(true);
                }else{
                    item.setChecked(false);
                }
                onShowItemClickListener.onShowItemClick(item);

            }
        });
        // This runs after the new listener is attached: if the recycled box's state differs, the
        // change goes to this row's item, which already holds that value, instead of the item the
        // row showed before, and the listener is still notified.
        holder.checkbox.setChecked(drugFactory.isChecked());

        return convertView;
    }

    class ViewHolder{
        CheckBox checkbox;
        ImageView img_drug;
        TextView tv_drug_name;
    }

    private OnShowItemClickListener onShowItemClickListener;

    public void setOnShowItemClickListener(OnShowItemClickListener onShowItemClickListener) {
        this.onShowItemClickListener = onShowItemClickListener;
    }

    public interface OnShowItemClickListener {
        void onShowItemClick(DrugFactory drugFactory);
    }

}
