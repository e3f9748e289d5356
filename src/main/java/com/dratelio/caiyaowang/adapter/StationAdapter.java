/*
 * RecyclerView adapter that shows the city name of each CityBean in the list passed to its
 * constructor, one text row per item.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.CityBean;

import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.viewholder> {
    Context context;
    List<CityBean> list;

    public StationAdapter(Context context,List<CityBean> list) {
        this.context=context;
        this.list = list;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so the item keeps its layout params
        // and RecyclerView attaches it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_station, parent,false);
        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        holder.tv.setText(list.get(position).getCity());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. Its current size is read on every call, so later changes
        // appear only after the adapter is notified.
        return list.size();
    }

    class viewholder extends RecyclerView.ViewHolder{

        TextView tv;

        public viewholder(View itemView) {
            super(itemView);
            tv=itemView.findViewById(R.id.tvCity);
        }
    }
}
