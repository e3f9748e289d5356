/*
 * Shows the hanzi name of each ExpressageCompanyBean.DataBean in the list as a row of item_spinner
 * and marks one chosen row. The list comes in through the constructor, the chosen index through
 * setSelectedPosition, and getView paints that row white text on bg_blue while the rest get
 * text_color_28 on white.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.ExpressageCompanyBean;

import java.util.List;

public class MySpinnerAdapter extends BaseAdapter {
	List<ExpressageCompanyBean.DataBean>data;
	Context context;
    /**
     * Starts at -1, which no index equals, so every row is drawn unselected at first.
     */
    private int selectedPosition = -1;	// 选中的位置

    public MySpinnerAdapter(List<ExpressageCompanyBean.DataBean> data, Context context){
			this.data=data;
			this.context=context;
	}
    /**
     * Saves the index without redrawing; the caller has to call notifyDataSetChanged to move the
     * highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
	@Override
	public int getCount() {
		// Throws if the constructor was given a null list, since there is no null check here.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewholder holder;
		if (convertView==null){
			holder=new viewholder();
			convertView=View.inflate(context, R.layout.item_spinner,null);
			holder.text_spinner=(TextView)convertView.findViewById(R.id.text_spinner);
			holder.rel_background=(RelativeLayout)convertView.findViewById(R.id.rel_background);
			convertView.setTag(holder);
		}else {
			holder=(viewholder)convertView.getTag();
		}
		holder.text_spinner.setText(data.get(position).getHanzi());
		// Every attribute is set in both branches so a reused row does not carry over the
		// highlight or colours of its earlier position.
		if (selectedPosition == position){
			holder.text_spinner.setSelected(true);
			holder.text_spinner.setPressed(true);
			int color=context.getResources().getColor(R.color.white);
			holder.text_spinner.setTextColor(color);
			int bg=context.getResources().getColor(R.color.bg_blue);
			holder.rel_background.setBackgroundColor(bg);
		}else {
			holder.text_spinner.setSelected(false);
			holder.text_spinner.setPressed(false);
			int color=context.getResources().getColor(R.color.text_color_28);
			holder.text_spinner.setTextColor(color);
			int text=context.getResources().getColor(R.color.white);
			holder.rel_background.setBackgroundColor(text);
		}
		return convertView;
	}

	class viewholder{
		TextView text_spinner;	// 下拉列表的文字
		RelativeLayout rel_background;
	}
}
