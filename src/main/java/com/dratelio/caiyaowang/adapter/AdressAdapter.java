/*
 * Binds a list of saved addresses to a RecyclerView and opens the address editing screen for a
 * tapped entry. The list is kept by reference, so changes the caller makes to it appear once the
 * caller notifies the adapter. Each bind fills in the name, the phone and the area followed by the
 * street, and shows one of two marker images for the default flag. It also attaches a click
 * listener to the edit area that copies the entry's fields into intent extras.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.AdressDetailsActivity;
import com.dratelio.caiyaowang.model.CheckAdressBean;

import java.util.List;

public class AdressAdapter extends RecyclerView.Adapter<AdressAdapter.viewholder> {

    /**
     * Not copied; getItemCount reads its size directly, so the list must not be null.
     */
    List<CheckAdressBean.DataBean> data;
    Context context;

    /**
     * The context both inflates rows and starts the edit screen. Starting an activity from a
     * non-Activity context without FLAG_ACTIVITY_NEW_TASK fails, so an Activity is expected here.
     */
    public AdressAdapter(List<CheckAdressBean.DataBean> data,Context context) {
         this.data=data;
         this.context=context;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_adress_recy, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        //判断是否默认显示
        final CheckAdressBean.DataBean dataBean = data.get(position);
        // Area and street are joined with no separator, e.g. "AreaX" + "Street 5" gives
        // "AreaXStreet 5".
        holder.user_adress.setText(dataBean.getArea()+dataBean.getAddress());
        holder.user_adress_name.setText(dataBean.getName());
        holder.user_adress_phone.setText(dataBean.getMobile());
        // is_default 0 shows the empty marker, and any other value, not only 1, shows the checked
        // one. Both branches set both images, because a recycled holder keeps the previous row's
        // visibility.
        if (dataBean.getIs_default()==0){
            holder.check_state_null.setVisibility(View.VISIBLE);
            holder.Check_state_true.setVisibility(View.GONE);
        }else {
            holder.check_state_null.setVisibility(View.GONE);
            holder.Check_state_true.setVisibility(View.VISIBLE);
        }
        // Each bind replaces the previous listener, so a recycled row always opens the entry it
        // currently shows.
        holder.edit_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AdressDetailsActivity.class);
                // The id travels as a String by appending "", while "state" stays an int, so the
                // receiver must read each extra with the matching getter.
                intent.putExtra("id",dataBean.getId()+"");
                intent.putExtra("name",dataBean.getName());
                intent.putExtra("phone",dataBean.getMobile());
                // The area goes under "adress" and the street under "adress_defualt"; the
                // receiving screen must use these exact key spellings.
                intent.putExtra("adress",dataBean.getArea());
                intent.putExtra("adress_defualt",dataBean.getAddress());
                intent.putExtra("state",dataBean.getIs_default());
                intent.putExtra("zone",dataBean.getZone());

                Log.i("TAG", "onClick: "+dataBean.getIs_default());

                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    class viewholder extends RecyclerView.ViewHolder {


            ImageView check_state_null;

            ImageView Check_state_true;
            RelativeLayout edit_rel;
            TextView user_adress_name;
            TextView user_adress_phone;
            TextView user_adress;


        public viewholder(View view) {
            super(view);

                check_state_null = (ImageView) view.findViewById(R.id.check_state_null);
                Check_state_true = (ImageView) view.findViewById(R.id.check_state_true);
                edit_rel = (RelativeLayout) view.findViewById(R.id.edit_rel);
                user_adress_name = (TextView) view.findViewById(R.id.user_adress_name);
                user_adress_phone = (TextView) view.findViewById(R.id.user_adress_phone);
                user_adress = (TextView) view.findViewById(R.id.user_adress);



        }
    }
}
