/*
 * Binds completed orders from a list of FactoryOtherBean into the rows of a list view. Each row
 * shows the user name, a thumbnail, the quantity and a two-decimal line total, the order time, a
 * price labelled by order type, the express number, the goods name, the order number and the batch
 * text from order_tip. Data enters only through setData, which replaces the reference and needs a
 * later notifyDataSetChanged from the caller. Inflated rows are reused, with their child views
 * cached in a ViewHolder tag.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.FactoryOtherBean;
import com.dratelio.caiyaowang.popupwindow.BargainingPop;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

//工厂已完成
public class FactoryOtherOrderCompletedAdapter extends BaseAdapter {
    private Activity context;
    private BaseApplication application;
    private MyProcessDialog myProcessDialog;
    private List<FactoryOtherBean> data;
    private View view;
    private BargainingPop bargainingPop;
    public FactoryOtherOrderCompletedAdapter(Activity context, View view) {
        this.context = context;
        this.view = view;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        bargainingPop = new BargainingPop(context);
    }
    /**
     * Stores the caller's list without copying, so the adapter and the caller share one list.
     */
    public void setData(List<FactoryOtherBean> data){
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows before the first setData.
        if(null==data){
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is null only when the list needs a fresh row; otherwise the cached holder is
        // reused and every field below is overwritten, so no text from the previous order remains.
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.factory_item_order_completed, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String name = data.get(i).getUsername();
        holder.medcine_name.setText(name);
        String thumb = data.get(i).getThumb();
        // A fixed server base is prepended to the thumb path and all backslashes are stripped,
        // turning \/a\/b.jpg into /a/b.jpg.
        String s = "http://203.0.113.10:80" + thumb;
        s = s.replace("\\", "");
        // Picasso scales the image to 85dp by 85dp in pixels and uses one drawable as both
        // placeholder and error image.
        Picasso.with(context)
                .load(s)
                .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.medcine_image);
        int buy_num = data.get(i).getBuy_num();
        // sell_price arrives as a string and must parse as a double; with "8.333" and 3 units the
        // raw product is about 24.999.
        double price =Double.parseDouble(data.get(i).getSell_price())* buy_num;
        // The US symbols keep the dot as the decimal separator for the parse that follows; "#.00"
        // rounds 24.999 to "25.00", which prints as 25.0.
        DecimalFormat df=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double a = Double.parseDouble(df.format(price));
        holder.text_all_price.setText("合计："+a);
        holder.buy_num.setText("×"+data.get(i).getBuy_num());
        // The order time is stored in seconds and becomes milliseconds through the long multiplier
        // before it is formatted.
        holder.tv_date.setText("下单时间：" + DateUtil.getDateToString(data.get(i).getC_time() *1000L , "yyyy-MM-dd HH:mm:ss"));
        holder.text_price.setText(switchtype(data.get(i).getType())+data.get(i).getSell_price());
        int type = data.get(i).getType();
        // In this layout tv_num holds the express number and text_status holds the order number.
        holder.tv_num.setText("快递单号："+data.get(i).getExpress_num());
        holder.tv_name.setText(data.get(i).getGoods_name());
        holder.text_status.setText("订单编号："+data.get(i).getOrder_sn());
        // The batch line prints order_tip as received.
        holder.tv_batch.setText("产品批号："+data.get(i).getOrder_tip());
        return view;
    }
    /**
     * Returns the price label for a type code; 0 and 2 map to one label, 7 and 10 to another, and
     * unknown codes give "", which leaves only the price on screen.
     */
    public String switchtype(int num){
        String s = "";
        switch (num) {
            case 10:
                s = "普采价：";
                break;
            case 0:
                s = "直采价：";
                break;
            case 1:
                s = "团采价：";
                break;
            case 2:
                s = "直采价：";
                break;
            case 3:
                s = "拼采价：";
                break;
            case 4:
                s = "急采价：";
                break;
            case 5:
                s = "特采价：";
                break;
            case 6:
                s = "帮采价：";
                break;
            case 7:
                s = "普采价：";
                break;
            case 9:
                s = "零售价：";
                break;
            default:
                break;
        }
        return s;
    }
    /**
     * Caches the row's child views after one lookup at inflation; any id missing from the layout
     * leaves its field null.
     */
    class ViewHolder {
        ImageView medcine_image;
        TextView medcine_name, tv_name, tv_num, tv_date, text_price,
                text_bargain,buy_num,text_status,tv_batch,text_all_price;
        Button btn_send;

        public ViewHolder(View view) {
            medcine_name = (TextView) view.findViewById(R.id.medcine_name);
            medcine_image = (ImageView) view.findViewById(R.id.medcine_image);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            text_price = (TextView) view.findViewById(R.id.text_price);
            text_bargain = (TextView) view.findViewById(R.id.text_bargain);
            buy_num = (TextView) view.findViewById(R.id.buy_num);
            btn_send = (Button) view.findViewById(R.id.btn_send);
            text_status = (TextView) view.findViewById(R.id.text_status);
            tv_batch= (TextView) view.findViewById(R.id.tv_batch);
            text_all_price= (TextView) view.findViewById(R.id.text_all_price);
        }
    }
}
