/*
 * Binds a list of logistics entries to rows that show a name, the numeric id and a button whose
 * label follows each entry's status. setData installs the backing list, and getCount reports zero
 * until a list is given. getView fills an inflated or recycled row through a ViewHolder cached in
 * the row's tag. Taps on a row's delete area and on its button are not handled here: they go, with
 * the row position, to the OnItemClickListener set through setMyOnItemClickListener, which must be
 * registered before any row is tapped.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.Logisticslist;
import com.dratelio.caiyaowang.popupwindow.BargainingPop;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

public class LogistcsAdapter extends BaseAdapter {

    private Activity context;
    private List<Logisticslist> data;
    private BaseApplication application;

    private BargainingPop bargainingPop;
    private View view;
    private MyProcessDialog myProcessDialog;


    public LogistcsAdapter(Activity context) {
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        bargainingPop = new BargainingPop(context);
    }

    /**
     * Keeps the caller's list reference; passing null makes getCount return 0 so the list view
     * shows no rows.
     */
    public void setData(List<Logisticslist> list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        if (data == null) return 0;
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
        // A row is inflated only when no recycled view is passed in, and its ViewHolder rides in
        // the tag so reuse skips the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_logisticslist, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Status 0 selects the first label and any other value the second; both branches set text
        // because a recycled row still carries the label of the entry it showed before.
        if (data.get(i).getStatus() == 0) {
            viewHolder.btn_enabled.setText("不启用");
        } else {
            viewHolder.btn_enabled.setText("启用");
        }
        viewHolder.text_logistics_name.setText(data.get(i).getName());
        // Appending an empty string converts the id to its decimal text before it reaches setText.
        viewHolder.text_spell.setText(data.get(i).getId() + "");
        // Listeners are attached anew on every bind so a recycled row reports its current position
        // i rather than the one it was first built for.
        viewHolder.rel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(i);
            }
        });

        viewHolder.btn_enabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onClickS(i);
            }
        });
        return view;
    }

    /**
     * 创建一个回调接口
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onClickS(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setMyOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * Looks up the four child views once per inflated row; each id must exist in
     * item_logisticslist or the matching field stays null.
     */
    class ViewHolder {
        TextView text_logistics_name, text_spell;
        RelativeLayout rel_delete;
        Button btn_enabled;

        public ViewHolder(View view) {
            text_logistics_name = (TextView) view.findViewById(R.id.text_logistics_name);
            text_spell = (TextView) view.findViewById(R.id.text_spell);
            btn_enabled = (Button) view.findViewById(R.id.btn_enabled);
            rel_delete = (RelativeLayout) view.findViewById(R.id.rel_delete);
        }
    }

}
