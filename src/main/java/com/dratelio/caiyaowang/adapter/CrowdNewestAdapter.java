/*
 * Adapter for a list of PCOrderBean rows, each inflated from item_cword_newest. The constructor
 * keeps the host activity and a view passed by the caller, fetches the application singleton, and
 * builds a progress dialog and a QR-code popup window for that activity. The dialog and popup are
 * made once per adapter, not once per row. getView recycles rows through a holder kept in the
 * row's tag and reads the bean for the given position.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.popupwindow.QRcodePopupWindow;
import com.dratelio.caiyaowang.widget.MyProcessDialog;

import java.util.List;

public class CrowdNewestAdapter extends BaseAdapter {
    private Activity context;
    private List<PCOrderBean> data;
    private BaseApplication application;
    private MyProcessDialog myProcessDialog;
    private QRcodePopupWindow qRcodePopupWindow;
    private View view;

    public CrowdNewestAdapter(Activity context, View view) {
        this.context = context;
        this.view = view;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        qRcodePopupWindow = new QRcodePopupWindow(context);
    }

    /**
     * Stores the list; getCount returns its size, or 0 while it is null.
     */
    public void setData(List<PCOrderBean> data) {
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cword_newest, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PCOrderBean bean = data.get(position);


        return convertView;
    }

    /**
     * Caches the row's details container, which is looked up once when the row is inflated.
     */
    class ViewHolder {
        LinearLayout line_details;

        public ViewHolder(View view) {
            line_details = (LinearLayout) view.findViewById(R.id.line_details);
        }

    }
}
