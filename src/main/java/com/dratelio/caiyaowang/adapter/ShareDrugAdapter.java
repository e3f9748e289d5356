/*
 * Shows one row per ShareDrug group: a header with name, logo and checkbox, above a nested
 * non-scrolling list of that group's goods. Every ViewHolder builds its own
 * ShareDrugSecondAdapter, wired to the shared ShareDrugInterface. getView rebinds that nested
 * adapter to the current row's goods each time a row is shown or reused. setData only swaps the
 * list reference, so the caller must notify the adapter afterwards.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.interfaces.ShareDrugInterface;
import com.dratelio.caiyaowang.model.ShareDrug;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShareDrugAdapter extends BaseAdapter{
    private Activity context;
    private List<ShareDrug> data;
    private List<ShareDrug.GoodsBean> sData;
    /**
     * Overwritten on every getView call, so it holds whichever group was bound last rather than
     * any fixed row.
     */
    private ShareDrug shareDrug;
    private ShareDrugInterface shareDrugInterface;

    public ShareDrugAdapter(Activity context, ShareDrugInterface shareDrugInterface) {
        this.context = context;
        this.shareDrugInterface = shareDrugInterface;
    }
    public void  setData(List<ShareDrug> data){
        this.data = data;
    }

    @Override
    public int getCount() {
        if(data == null){
            return 0;
        }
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if(view == null){

            view = LayoutInflater.from(context).inflate(R.layout.item_share_drug, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        shareDrug = data.get(i);
        String name = shareDrug.getName();
        String logo = shareDrug.getLogo();

        viewHolder.tv_name.setText(name);

        // Backslashes are stripped so an escaped path such as img\/a.png loads as img/a.png.
        String tempLogo = logo.replace("\\", "");
        Picasso.with(context).load(tempLogo).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);
        // The checkbox is set from the model on every bind, because a reused row would otherwise
        // keep the state of the group it showed before.
        viewHolder.checkbox.setChecked(shareDrug.isChecked());
        viewHolder.ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The nested adapter gets the whole group list and this row's position as well as the
        // goods; it is notified here because its data changes whenever a reused row is rebound to
        // another group.
        viewHolder.shareDrugSecondAdapter.setData(data.get(i).getGoods(), data, i);
        viewHolder.shareDrugSecondAdapter.notifyDataSetChanged();

        return view;
    }

    class ViewHolder {
        ShareDrugSecondAdapter shareDrugSecondAdapter;
        /**
         * 头布局checkBox
         */
        CheckBox checkbox;
        /**
         * 头布局图片
         */
        ImageView img_drug;
        /**
         * 头布局名字
         */
        TextView tv_name;
        NoScrollListView listview;
        LinearLayout ll_all;
        LinearLayout ll_check;

        public ViewHolder(View view){
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            img_drug = (ImageView) view.findViewById(R.id.img_drug);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            listview = (NoScrollListView) view.findViewById(R.id.listview);
            ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
            ll_check = (LinearLayout) view.findViewById(R.id.ll_check);
            // One nested adapter is created per inflated row and is kept for as long as that view
            // is reused.
            shareDrugSecondAdapter = new ShareDrugSecondAdapter(context, shareDrugInterface);
            listview.setAdapter(shareDrugSecondAdapter);
            view.setTag(this);
        }

    }

}
