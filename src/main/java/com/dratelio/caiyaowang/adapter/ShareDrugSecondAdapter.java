/*
 * Binds the goods of one group into list rows, each showing name, price, a stock and sales line, a
 * thumbnail, a checkbox and a quantity stepper. setData supplies the rows and must run before the
 * list is shown, since getCount reports zero while data is null. The stepper buttons and the row
 * tap read and write the GoodsBean at their captured position, so quantity changes are kept in the
 * shared list rather than in the adapter's fields. collectDrug posts a favourite request for one
 * goods id and closes that row's swipe menu once the reply parses.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.ShareDrugInterface;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.ShareDrug;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.NoScrollListView;
import com.dratelio.caiyaowang.widget.SwipeMenuLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDrugSecondAdapter extends BaseAdapter {
    private Activity context;
    private List<ShareDrug.GoodsBean> data;
    /**
     * Scratch reference to the row being bound; it is overwritten on every getView call, so the
     * click listeners never rely on it and read from data instead.
     */
    private ShareDrug.GoodsBean goodsBean;
    private BaseApplication application;
    /**
     * Also reset for each row from the item's qty; the click handlers declare their own local
     * drugNum rather than using this field.
     */
    private int drugNum = 1;
    private ShareDrugInterface shareDrugInterface;
    private List<ShareDrug> allList;
    private int currentPosition;

    public ShareDrugSecondAdapter(Activity context, ShareDrugInterface shareDrugInterface) {
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        this.shareDrugInterface = shareDrugInterface;
    }

    /**
     * Replaces the row list and stores the full list and current index as given; callers must
     * follow with notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<ShareDrug.GoodsBean> data,List<ShareDrug>allList,int currentPosition) {
        this.data = data;
        this.allList=allList;
        this.currentPosition=currentPosition;
    }

    @Override
    public int getCount() {
        if (data == null) {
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
        if (convertView == null) {
            // The layout is inflated with a null parent. The ViewHolder constructor also tags the
            // view with itself, so the explicit setTag below stores the same object.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_drug_second, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }



        goodsBean = data.get(position);
        viewHolder.tv_name.setText(goodsBean.getGoods_name());
        viewHolder.tv_drug_price.setText("¥" + goodsBean.getGoods_price());


        int stock = goodsBean.getStock();
        int sell = goodsBean.getSell();
        // Total is remaining stock plus units sold. For example, stock 8 and sell 2 show 产品数量:10
        // 销量:2 剩余量:8.
        int zongshu=stock + sell;

        viewHolder.tv_specification.setText("产品数量:" +zongshu + "  销量:" + sell+" 剩余量:" + stock);
        drugNum = goodsBean.getQty();
        viewHolder.et_num.setText("" + drugNum);

        final int finalPosition = position;

        // The thumb path is appended to a fixed host prefix and every backslash is removed, so an
        // escaped path like \/img\/a.jpg becomes /img/a.jpg. Picasso shows the placeholder image
        // while loading and the error image on failure.
        String imgUrl = ("http://203.0.113.10:80" + goodsBean.getThumb()).replace("\\", "");
        Picasso.with(context).load(imgUrl).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);

        // Captured as a final local so the anonymous listeners update this row's count view.
        final TextView num = viewHolder.et_num;
        viewHolder.rl_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the quantity from the bean at click time, so each row changes its own
                // item. The floor is 1: a quantity of 2 goes to 1, and a further tap only shows a
                // toast.
                int drugNum = data.get(finalPosition).getQty();
                if (drugNum > 1) {
                    drugNum -= 1;
                    num.setText(drugNum + "");
                    data.get(finalPosition).setQty(drugNum);
                } else {
                    Toast.makeText(context.getApplicationContext(), "商品数量至少为1", Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is the item's remaining stock. With stock 3, quantities go 1→2→3
                // and the next tap shows the toast; a stock of 0 or less blocks every increase.
                int stock = data.get(finalPosition).getStock();
                int drugNum = data.get(finalPosition).getQty();
                if (drugNum < stock) {
                    drugNum += 1;
                    num.setText(drugNum + "");
                    data.get(finalPosition).setQty(drugNum);
                } else {
                    Toast.makeText(context.getApplicationContext(), "商品数量不能多于库存数量", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The checked state is reapplied on every bind because a recycled row still shows the
        // previous item's state.
        viewHolder.checkbox.setChecked(goodsBean.isChecked());
        viewHolder.ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Opens the details screen with the goods id under the "id" extra and its type under
        // "buyType".
        viewHolder.ll_content_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int goodsId = data.get(finalPosition).getGoods_id();
                int goodsType = data.get(finalPosition).getType();
                context.startActivity(new Intent(context, DrugDetailsActivity.class).putExtra("id", goodsId).putExtra("buyType", goodsType));
            }
        });

        return convertView;
    }

    /**
     * Posts gid and the application's current token to the favourite endpoint with request id 0.
     * An empty result is ignored. Code 200 shows a success toast, and any other code shows the
     * server's msg; both paths close the swipe menu. A reply without code or msg throws
     * JSONException before the menu closes, and only the stack trace is printed.
     */
    private void collectDrug(int goodsId, final ViewHolder finalViewHolder) {
        final String token = application.getToken();
        List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("gid", goodsId));
        list.add(new Parameter("token", token));

        HttpManager.getInstance().post(list, "http://api.pharmacy-shop.example:81/api/fav", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requesetId, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            Toast.makeText(context.getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                            finalViewHolder.ll_all.quickClose();
                        } else {
                            finalViewHolder.ll_all.quickClose();
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up every row view once per inflated layout; the constructor stores itself as the
     * view's tag so recycled views can recover it.
     */
    class ViewHolder {
        CheckBox checkbox;
        ImageView img_drug;
        TextView tv_name;
        NoScrollListView listview;
        LinearLayout ll_content_all;
        RelativeLayout rl_subtract;
        TextView et_num;
        RelativeLayout rl_add;
        TextView tv_drug_price;
        TextView tv_specification;
        LinearLayout ll_check;
        Button btnDelete;
        SwipeMenuLayout ll_all;

        public ViewHolder(View view) {
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            img_drug = (ImageView) view.findViewById(R.id.img_drug);
            tv_name = (TextView) view.findViewById(R.id.tv_drug_name);
            listview = (NoScrollListView) view.findViewById(R.id.listview);
            ll_all = (SwipeMenuLayout) view.findViewById(R.id.ll_all);
            ll_content_all = (LinearLayout) view.findViewById(R.id.ll_content_all);
            rl_subtract = (RelativeLayout) view.findViewById(R.id.rl_subtract);
            et_num = (TextView) view.findViewById(R.id.et_num);
            rl_add = (RelativeLayout) view.findViewById(R.id.rl_add);
            tv_drug_price = (TextView) view.findViewById(R.id.tv_drug_price);
            tv_specification = (TextView) view.findViewById(R.id.tv_specification);
            ll_check = (LinearLayout) view.findViewById(R.id.ll_check);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
            view.setTag(this);
        }
    }
}
