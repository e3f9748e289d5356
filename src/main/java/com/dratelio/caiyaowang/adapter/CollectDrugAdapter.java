/*
 * Shows a list of collected drugs, each with a name, a specification line, a price chosen by its
 * rule code, a thumbnail and a checkbox. The checkbox appears only when the item's show flag is
 * set. Toggling it writes the new state into that item and passes the item to the listener set
 * through setOnShowItemClickListener, so that listener has to be set before any box is toggled. On
 * each bind the checked state comes from the item, which means the model, not the view, keeps the
 * selection across recycling.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.CollectDrug;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CollectDrugAdapter extends BaseAdapter {
    private Context context;
    private List<CollectDrug> data;
    /**
     * Holds the item bound most recently by getView and is overwritten on every call, which is why
     * the checkbox handler works on its own final copy instead.
     */
    private CollectDrug collectDrug;

    public CollectDrugAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CollectDrug> data) {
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_drug, null);
            holder.checkbox = convertView.findViewById(R.id.checkbox);
            holder.img_drug = convertView.findViewById(R.id.img_drug);
            holder.tv_drug_name = convertView.findViewById(R.id.tv_drug_name);
            holder.tv_specification = convertView.findViewById(R.id.tv_specification);
            holder.tv_drug_price = convertView.findViewById(R.id.tv_drug_price);
            holder.ll_all = convertView.findViewById(R.id.ll_all);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        collectDrug = data.get(i);
        // Captured as final so that the checkbox listener acts on this row's item, not on whatever
        // collectDrug points to later.
        final CollectDrug item = collectDrug;
        // Each specification value gets a leading space, so ["10mg", "box"] becomes " 10mg box".
        List<String> sp_val = collectDrug.getSp_val();
        String str = "";
        for (int j = 0; j < sp_val.size(); j++) {
            str = str + " " + sp_val.get(j);
        }
        holder.tv_drug_name.setText(collectDrug.getName());
        // getNum() chooses which price field and label to show. Codes 1–7 and 9 have a branch; any
        // other code clears the price text.
        int rulesType = data.get(i).getNum();
        if (rulesType == 1) {
            holder.tv_drug_price.setText("团采价：" + collectDrug.getGroup_price());
        } else if (rulesType == 2) {
            holder.tv_drug_price.setText("直采价：" + collectDrug.getDirect_price());
        } else if (rulesType == 3) {
            holder.tv_drug_price.setText("拼采价：" + collectDrug.getSpelling_price());
        } else if (rulesType == 4) {
            holder.tv_drug_price.setText("急采价：" + collectDrug.getWorry_price());
        } else if (rulesType == 5) {
            holder.tv_drug_price.setText("特采价：" + collectDrug.getSpecial_price());
        } else if (rulesType == 6) {
            holder.tv_drug_price.setText("帮采价：" + collectDrug.getHelp_price());
        } else if (rulesType == 7) {
            holder.tv_drug_price.setText("普采价：" + collectDrug.getCommon_price());
        } else if (rulesType == 9) {
            holder.tv_drug_price.setText("原价：" + collectDrug.getPrice());
        } else {
            // Clearing the text matters for a recycled row that showed a price for its previous
            // item.
            holder.tv_drug_price.setText("");
        }
        holder.tv_specification.setText("产品规格：" + str);
        String url = "http://203.0.113.10:80" + collectDrug.getThumb();
        url = url.replace("\\", "");
        Picasso.with(context).load(url).error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu).into(holder.img_drug);

        // Visibility is set in both branches because a recycled row may carry the other state.
        if (collectDrug.isShow()) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }
        // Each bind installs a new listener, which replaces the one left from the row's previous
        // item.
        holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item records the box's new state before the listener is told, so the
                // listener reads the updated flag.
                if (isChecked) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                onShowItemClickListener.onShowItemClick(item);
            }
        });
        holder.checkbox.setChecked(collectDrug.isChecked());
        return convertView;
    }

    class ViewHolder {
        CheckBox checkbox;
        ImageView img_drug;
        TextView tv_drug_name;
        TextView tv_specification;
        TextView tv_drug_price;
        LinearLayout ll_all;
    }

    /**
     * Receives checkbox changes; it stays null until setOnShowItemClickListener is called.
     */
    private OnShowItemClickListener onShowItemClickListener;

    public void setOnShowItemClickListener(OnShowItemClickListener onShowItemClickListener) {
        this.onShowItemClickListener = onShowItemClickListener;
    }

    /**
     * Called with the item after its checked flag has been updated.
     */
    public interface OnShowItemClickListener {
        void onShowItemClick(CollectDrug drug);
    }

    /**
     * Maps a rule code to a price label: codes 1 to 8 each have their own label, and any other
     * code gets the same label as code 2.
     */
    private String stringType(int a) {
        String str = "";
        switch (a) {
            case 1:
                str = "团采价";
                break;
            case 2:
                str = "直采价";
                break;
            case 3:
                str = "拼采价";
                break;
            case 4:
                str = "急采价";
                break;
            case 5:
                str = "特采价";
                break;
            case 6:
                str = "帮采价";
                break;
            case 7:
                str = "普采价";
                break;
            case 8:
                str = "众筹";
                break;
            default:
                str = "直采价";
                break;
        }
        return str;
    }
}
