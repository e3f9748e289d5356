/*
 * Shows a list of ordinary-purchase drugs whose quantities can be changed with minus and plus
 * buttons or typed in, writing each change back into the OrdinaryDrug at that position. Program
 * writes to the quantity field go through setText, which raises the shared flg so the TextWatcher
 * ignores them; typed input reaches the data through the watcher. The caller reads the edited
 * quantities from the list it passed to setData.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.OrdinaryDrug;
import com.dratelio.caiyaowang.utils.StringUtil;

import java.util.List;

public class OrdinaryPurRightAdapter extends BaseAdapter{
    private Activity context;
    private List<OrdinaryDrug> data;

    public OrdinaryPurRightAdapter(Activity context) {
        this.context = context;
    }
    /**
     * Set to 1 only while setText is writing; every row's watcher checks it, so one field shared
     * by all rows is enough.
     */
    private int flg = 0;

    public void setData(List<OrdinaryDrug> data) {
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
        // The ViewHolder is filled here for a new row; a recycled row takes it from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ordinary_right, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            viewHolder.tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            viewHolder.tv_drug_price = (TextView) convertView.findViewById(R.id.tv_drug_price);
            viewHolder.et_drug_number = (EditText) convertView.findViewById(R.id.et_drug_number);
            viewHolder.img_minus = (ImageView) convertView.findViewById(R.id.img_minus);
            viewHolder.img_add = (ImageView) convertView.findViewById(R.id.img_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrdinaryDrug drug = data.get(position);
        String drugName = drug.getName();
        String drugPrice = drug.getPrice();
        int number = drug.getNum();
        drug.getId();
        viewHolder.tv_drug_name.setText(drugName);
        viewHolder.tv_drug_price.setText(drugPrice);
        // Written through setText because a recycled row still carries the watcher bound to its
        // old position at this point, and without the flag that watcher would copy this row's
        // number into the old drug.
        setText(viewHolder.et_drug_number,""+number);
        // Alternating backgrounds: even positions white, odd positions bg_f2.
        if (position%2 == 0) {
            viewHolder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.ll_all.setBackgroundColor(context.getResources().getColor(R.color.bg_f2));
        }

        // Captured final so both button listeners edit this row's field.
        final EditText number_et = viewHolder.et_drug_number;
        //减少
        viewHolder.img_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numTemp = number_et.getText().toString().trim();
                int ordinaryDrugNum = 0;
                // An empty field counts as 0.
                if(StringUtil.isEmpty(numTemp)){
                    ordinaryDrugNum = 0;
                }else{
                    ordinaryDrugNum = Integer.parseInt(numTemp);
                }
                // The quantity never goes below zero: at 0 the click does nothing, while 3 becomes
                // 2, is stored, then echoed to the field.
                if (ordinaryDrugNum > 0) {
                    ordinaryDrugNum--;
                    data.get(position).setNum(ordinaryDrugNum);
                    setText(number_et, "" + data.get(position).getNum());
                }
            }
        });

        //添加
        viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numTemp = number_et.getText().toString().trim();
                int ordinaryDrugNum = 0;
                if(StringUtil.isEmpty(numTemp)){
                    ordinaryDrugNum = 0;
                }else{
                    ordinaryDrugNum = Integer.parseInt(numTemp);
                }
                // No upper limit; an empty field becomes 1.
                ordinaryDrugNum++;
                data.get(position).setNum(ordinaryDrugNum);
                setText(number_et, "" + data.get(position).getNum());
            }
        });

        //复用的条目先移除旧的监听，避免旧位置也被修改
        if (viewHolder.watcher != null) {
            viewHolder.et_drug_number.removeTextChangedListener(viewHolder.watcher);
        }
        //数量变化监听
        viewHolder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips changes made by setText, whose value is already stored.
                if (flg == 1) {
                    return;
                }
                String temp = s.toString();
                int number;
                // Clearing the field stores 0 as the quantity.
                if(StringUtil.isEmpty(temp)){
                    number = 0;
                }else{
                    number = Integer.parseInt(temp);
                }
                data.get(position).setNum(number);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        viewHolder.et_drug_number.addTextChangedListener(viewHolder.watcher);
        return convertView;
    }

    /**
     * Also keeps the current watcher so the next bind of this row can detach it.
     */
    class ViewHolder {
        private TextView tv_drug_name, tv_drug_price, tv_drug_last;
        private EditText et_drug_number;
        private ImageView img_minus, img_add;
        private LinearLayout ll_all;
        private TextWatcher watcher;
    }

    //程序设置文本时置标记，使监听不回写数量
    private void setText(EditText et, String s) {
        // TextWatcher callbacks run during et.setText, so the flag is raised before the call and
        // cleared after it.
        flg = 1;
        et.setText(s);
        flg = 0;
    }
}
