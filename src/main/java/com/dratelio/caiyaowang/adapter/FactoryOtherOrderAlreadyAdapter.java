/*
 * Fills each row of a list with one order taken from a list of FactoryOtherBean held by the
 * adapter. It shows the user name, a thumbnail loaded with Picasso, the quantity, a rounded line
 * total, the order time, a price with a label chosen by order type, the order number and the goods
 * name. setData only swaps the list reference, so the caller has to call notifyDataSetChanged
 * afterwards. getView recycles row views through a ViewHolder stored as the view tag.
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

public class FactoryOtherOrderAlreadyAdapter extends BaseAdapter {
    private Activity context;
    private BaseApplication application;
    private MyProcessDialog myProcessDialog;
    private List<FactoryOtherBean> data;
    private View view;
    private BargainingPop bargainingPop;
    public FactoryOtherOrderAlreadyAdapter(Activity context, View view) {
        this.context = context;
        this.view = view;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        bargainingPop = new BargainingPop(context);
    }
    /**
     * Keeps the caller's list by reference, so later changes to that list show up on the next
     * redraw.
     */
    public void setData(List<FactoryOtherBean> data){
        this.data = data;
    }

    @Override
    public int getCount() {
        // Returns 0 until setData has been given a list, so the ListView can be attached before
        // any data arrives.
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
        // On a recycled row the child views come from the tag set at inflation, so findViewById
        // runs once per inflated row rather than once per bind.
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.factory_item_order_already, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.medcine_name.setText(data.get(i).getUsername());
        String thumb = data.get(i).getThumb();
        // The thumb path is appended to a fixed server base and every backslash is then removed,
        // so a path such as \/img\/a.png becomes /img/a.png.
        String s = "http://203.0.113.10:80" + thumb;
        s = s.replace("\\", "");
        // The target is an 85dp square converted to pixels for this screen, and the same
        // placeholder drawable appears while loading and on failure.
        Picasso.with(context)
                .load(s)
                .resize(DisplayUtil.dip2px(context, 85), DisplayUtil.dip2px(context, 85))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(holder.medcine_image);
        int buy_num = data.get(i).getBuy_num();
        // The line total is unit price times quantity; for example sell_price "12.5" and buy_num 3
        // give 37.5.
        double price =Double.parseDouble(data.get(i).getSell_price())* buy_num;
        // Locale.US fixes the decimal separator as a dot so Double.parseDouble can read the
        // formatted text back; "#.00" makes 37.5 into "37.50", which parses back to 37.5 and is
        // shown as 37.5.
        DecimalFormat df=new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double a = Double.parseDouble(df.format(price));
        holder.tv_all_price.setText("合计："+a);
        holder.buy_num.setText("×"+data.get(i).getBuy_num());
        // c_time is in seconds, and multiplying by the long 1000L gives milliseconds in long
        // arithmetic, so a large seconds value cannot overflow int.
        holder.tv_date.setText("下单时间：" + DateUtil.getDateToString(data.get(i).getC_time() *1000L , "yyyy-MM-dd HH:mm:ss"));
        // The label comes from switchtype, so an unmapped type shows the bare sell_price string.
        holder.text_price.setText(switchtype(data.get(i).getType())+data.get(i).getSell_price());
        int type = data.get(i).getType();
        holder.tv_num.setText("订单编号："+data.get(i).getOrder_sn());
        holder.tv_name.setText(data.get(i).getGoods_name());
        return view;
    }
    /**
     * Maps an order type code to its price label; codes 0 and 2 share a label, as do 7 and 10, and
     * any code not listed, such as 8, returns an empty string.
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
     * Holds the row's child views, looked up once when the row is inflated; a field stays null if
     * the layout has no view with that id.
     */
    class ViewHolder {
        ImageView medcine_image;
        TextView medcine_name, tv_name, tv_num, tv_date, text_price,
                text_bargain,tv_all_price,buy_num;
        Button btn_send;

        public ViewHolder(View view) {
            medcine_name = (TextView) view.findViewById(R.id.medcine_name);
            medcine_image = (ImageView) view.findViewById(R.id.medcine_image);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            text_price = (TextView) view.findViewById(R.id.text_price);
            text_bargain = (TextView) view.findViewById(R.id.text_bargain);
            tv_all_price = (TextView) view.findViewById(R.id.tv_all_price);
            buy_num = (TextView) view.findViewById(R.id.buy_num);
            btn_send = (Button) view.findViewById(R.id.btn_send);
        }
    }
}
