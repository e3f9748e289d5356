/*
 * Drives a two-level expandable list in which each group is a ShareOrdinaryDrug and its goods are
 * the children. It keeps three levels of checkboxes in step: child, group and an outside
 * select-all box. Each click first updates the model flags; computer() then totals the checked
 * children and the totals go to ShareDrugInterface.updata, while the select-all state goes out
 * through checkChange. A child can also be deleted with a POST request, after which lists, flags
 * and totals are recomputed, or opened in OrdinaryDetailActivity. Checkbox state lives only in the
 * model flags, and views are redrawn from them with notifyDataSetChanged.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.ShareDrugInterface;
import com.dratelio.caiyaowang.model.MessageEvent;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.PriceAndCountEvent;
import com.dratelio.caiyaowang.model.ShareOrdinaryDrug;
import com.dratelio.caiyaowang.utils.DateUtil;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.SwipeMenuLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDrugOrdinaryAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ExlvAdapter";
    private Context context;
    /**
     * Starting with an empty list lets the counts work before setData; passing null to setData
     * would make getGroupCount throw a NullPointerException.
     */
    private List<ShareOrdinaryDrug> groupList = new ArrayList<>();
    private ShareDrugInterface shareDrugInterface;
    /**
     * Caches the last computed select-all state; it is recomputed from the groups each time before
     * it is used.
     */
    private boolean allGroupCbSelect;
    private int drugNum = 1;
    private BaseApplication application;

    public ShareDrugOrdinaryAdapter(Context context, ShareDrugInterface shareDrugInterface) {
        this.context = context;
        this.shareDrugInterface = shareDrugInterface;
        // The application instance supplies the token sent with delete requests.
        application = (BaseApplication) BaseApplication.getInstance();
    }

    public void setData(List<ShareOrdinaryDrug> groupList) {
        this.groupList = groupList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's goods list must be non-null, since its size is read directly.
        return groupList.get(groupPosition).getGoods().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getGoods().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids shift when items are
        // removed.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_share_drug, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            viewHolder.view_gray_line = convertView.findViewById(R.id.view_gray_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The gray separator is hidden above the first group so the list does not start with a
        // line.
        if(groupPosition == 0){
            viewHolder.view_gray_line.setVisibility(View.GONE);
        }else{
            viewHolder.view_gray_line.setVisibility(View.VISIBLE);
        }
        ShareOrdinaryDrug vegetablesBean = groupList.get(groupPosition);
        String name = vegetablesBean.getName();
        String logo = vegetablesBean.getLogo();
        viewHolder.tv_name.setText(name);
        String tempLogo = logo.replace("\\", "");

        // The logo is resized to a 20dp square, converted to pixels for the screen density, before
        // it is placed in the header icon.
        Picasso.with(context).load(tempLogo).resize(DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);

        viewHolder.checkbox.setChecked(vegetablesBean.isChecked());
        //全选条目改变
        final ViewHolder finalViewHolder = viewHolder;
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // made while binding does not run this logic.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the group and all its children are updated before computer()
                // runs, so the totals include the children just toggled; the select-all state is
                // then derived from every group.
                groupList.get(groupPosition).setChecked(finalViewHolder.checkbox.isChecked());
                changeChildCbState(groupPosition,finalViewHolder.checkbox.isChecked());
                shareDrugInterface.updata(computer());
                allGroupCbSelect = isAllGroupCbSelect();
                changeAllCbState(allGroupCbSelect);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition1, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.item_share_drug_second_ordinary, null);
            childViewHolder.ll_all = (SwipeMenuLayout) convertView.findViewById(R.id.ll_all);
            childViewHolder.ll_content_all = (LinearLayout) convertView.findViewById(R.id.ll_content_all);
            childViewHolder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            childViewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            childViewHolder.tv_share_order = (TextView) convertView.findViewById(R.id.tv_share_order);
            childViewHolder.tv_share_time = (TextView) convertView.findViewById(R.id.tv_share_time);
            childViewHolder.btnCollect = (Button) convertView.findViewById(R.id.btnCollect);
            childViewHolder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            childViewHolder.tv_drug_price = (TextView) convertView.findViewById(R.id.tv_drug_price);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        ShareOrdinaryDrug.GoodsBean goodsBean = groupList.get(groupPosition).getGoods().get(childPosition1);
        childViewHolder.tv_share_order.setText("分享单号：" + goodsBean.getOrdernum());
        String str = goodsBean.getTime()+"";
        // Appending three zeros turns a seconds value into milliseconds, for example 12 becomes
        // 12000, before formatting; a non-numeric time would make Long.parseLong throw.
        String time = str + "000";
        String date = DateUtil.getDateToString((Long.parseLong(time)), "yyyy-MM-dd HH:mm:ss");
        childViewHolder.tv_share_time.setText("分享时间：" + date);
        childViewHolder.tv_drug_price.setText("合计：" + goodsBean.getSum() + "元");
        childViewHolder.checkbox.setChecked(goodsBean.isChecked());

        final ChildViewHolder finalViewHolder = childViewHolder;

        childViewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An uncheck always clears the group box, while a check sets the group only once
                // every sibling is checked. For a group of three with two already checked,
                // checking the third checks the group, and the select-all box is then
                // re-evaluated.
                groupList.get(groupPosition).getGoods().get(childPosition1).setChecked(finalViewHolder.checkbox.isChecked());
                PriceAndCountEvent priceAndCountEvent = computer();
                shareDrugInterface.updata(priceAndCountEvent);
                //单选条目改变
                if(finalViewHolder.checkbox.isChecked()){
                    //判断组的所有子条目是否都选中
                    boolean allChildCbSelect = isAllChildCbSelected(groupPosition);
                    if(allChildCbSelect){
                        changeGroupCbState(groupPosition,true);
                        allGroupCbSelect = isAllGroupCbSelect();
                        changeAllCbState(allGroupCbSelect);
                    }
                }else{
                    changeGroupCbState(groupPosition,false);
                    allGroupCbSelect = isAllGroupCbSelect();
                    changeAllCbState(allGroupCbSelect);
                }
                // Redraws so the group header and the other rows show the flags changed above.
                notifyDataSetChanged();

            }
        });

        // The holder and positions captured at bind time are handed to deleteDrug, which closes
        // this row's swipe menu when the request finishes.
        childViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = groupList.get(groupPosition).getGoods().get(childPosition1).getId();
                deleteDrug(id, finalViewHolder, groupPosition, childPosition1);

            }
        });
        // Tapping the row body opens the detail screen, passing the child's id under the "id"
        // extra.
        childViewHolder.ll_content_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = groupList.get(groupPosition).getGoods().get(childPosition1).getId();
                context.startActivity(new Intent(context, OrdinaryDetailActivity.class).putExtra("id", id));
            }
        });
        return convertView;
    }

    /**
     * 删除药品
     * @param id
     * @param finalViewHolder
     * @param groupPosition
     * @param childPosition
     */
    private void deleteDrug(int id, final ChildViewHolder finalViewHolder, final int groupPosition, final int childPosition) {
        // The group and child objects are captured before the request, so the response removes
        // those exact objects rather than whatever sits at the same positions once the list may
        // have changed.
        final ShareOrdinaryDrug shareDrug = groupList.get(groupPosition);
        final ShareOrdinaryDrug.GoodsBean goodsBean = shareDrug.getGoods().get(childPosition);
        String token = application.getToken();
        String url = "http://api.shop.example:81/api/cart/delete";
        final List<Parameter> list = new ArrayList<>();
        list.add(new Parameter("id", id));
        list.add(new Parameter("token", token));
        list.add(new Parameter("type", 1));
        HttpManager.getInstance().post(list, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int id, String result, Exception exception) {
                // Code 200 removes the item; any other code shows the server's msg; unparseable
                // JSON shows 删除失败. An empty result does nothing, so the swipe menu stays open and
                // no toast is shown.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if(code == 200) {
                            Toast.makeText(context.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                            List<ShareOrdinaryDrug.GoodsBean> goods = shareDrug.getGoods();
                            boolean remove = goods.remove(goodsBean);
                            // When the last child goes, the group itself is removed, and
                            // select-all is set only if groups remain and all are checked, since
                            // isAllGroupCbSelect returns true for an empty list.
                            if(goods.size() == 0){
                                groupList.remove(shareDrug);
                                changeAllCbState(!groupList.isEmpty() && isAllGroupCbSelect());
                            } else {
                                // Removing an unchecked child can leave only checked ones, for
                                // example one checked and one unchecked becomes one checked, so
                                // the group is then marked checked; the index is looked up again
                                // because positions may have moved.
                                if (isAllChildCbSelected(groupList.indexOf(shareDrug))) {
                                    shareDrug.setChecked(true);
                                    changeAllCbState(isAllGroupCbSelect());
                                }
                            }
                            // Totals are recomputed after removal, so a deleted item that was
                            // checked drops out of the price and count.
                            shareDrugInterface.updata(computer());
                            notifyDataSetChanged();
                            finalViewHolder.ll_all.quickClose();
                        } else {
                            finalViewHolder.ll_all.quickClose();
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finalViewHolder.ll_all.quickClose();
                        Toast.makeText(context.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 修改所有子条目的CheckBox状态
     * @param groupPosition
     * @param b
     */

    private void changeChildCbState(int groupPosition, boolean b) {
        // Sets every child flag in the group; only the model changes, and callers refresh the
        // views.
        List<ShareOrdinaryDrug.GoodsBean> child = groupList.get(groupPosition).getGoods();
        for (int i=0;i<child.size();i++){
            ShareOrdinaryDrug child1 = groupList.get(groupPosition);
            child1.getGoods().get(i).setChecked(b);
        }
        Log.i(TAG, "changeChildCbState: ");

    }

    /**
     * 判断所有组条目是否全部选中
     * @return
     */
    public boolean isAllGroupCbSelect() {
        // Returns true for an empty group list, because the loop never finds an unchecked group.
        for (int i=0;i<groupList.size();i++){
            ShareOrdinaryDrug vegetablesBean = groupList.get(i);
            if(!vegetablesBean.isChecked()){
                return false;
            }
        }
        return true;
    }

    /**
     * 改变全选CheckBox的状态
     * @param allGroupCbSelect
     */
    private void changeAllCbState(boolean allGroupCbSelect) {
        // The select-all box is not held by this adapter; its state is sent as a MessageEvent for
        // the host to apply.
        MessageEvent switchClickEvent = new MessageEvent();
        switchClickEvent.setChecked(allGroupCbSelect);
        shareDrugInterface.checkChange(switchClickEvent);
    }

    /**
     * 改变组checkBox的状态
     */
    private void changeGroupCbState(int groupPosition,boolean b) {
        ShareOrdinaryDrug detailsBean = groupList.get(groupPosition);
        detailsBean.setChecked(b);
    }

    /**
     * 判断组条目的所有子条目是否全部选中
     */
    private boolean isAllChildCbSelected(int groupPosition) {
        // A group with no children also yields true.
        List<ShareOrdinaryDrug.GoodsBean> child = groupList.get(groupPosition).getGoods();
        for (int i=0;i<child.size();i++){
            ShareOrdinaryDrug.GoodsBean itemsBean = child.get(i);
            if(!itemsBean.isChecked()){
                return false;
            }
        }
        return true;
    }

    /**
     * 改变所有的组和子条目的CheckBox的状态
     */
    public void changeAllListCbState(boolean b) {
        // Sets every group and child to the given state, then sends new totals. It does not call
        // changeAllCbState, so the host keeps its own select-all state.
        for (int i=0;i<groupList.size();i++){
            changeGroupCbState(i,b);
            changeChildCbState(i,b);
        }
        shareDrugInterface.updata(computer());

        notifyDataSetChanged();
    }

    /**
     * 计算价格和数量
     */
    private PriceAndCountEvent computer() {
        // Counts each checked child and adds its sum text parsed as a double; for checked children
        // with sums "12.5" and "3" the result is count 2 and price 15.5. A sum that is not a
        // number makes parseDouble throw NumberFormatException.
        double price = 0;
        int count = 0;
        //遍历
        for (int i=0;i<groupList.size();i++){
            //获取组数据
            List<ShareOrdinaryDrug.GoodsBean> child = groupList.get(i).getGoods();
            for (int j=0;j<child.size();j++){
                ShareOrdinaryDrug.GoodsBean goodsBean = child.get(j);
                if(goodsBean.isChecked()){
                    count += 1;
                    price += Double.parseDouble(goodsBean.getSum());
                }
            }
        }
        PriceAndCountEvent priceAndCountEvent = new PriceAndCountEvent();
        priceAndCountEvent.setCount(count);
        priceAndCountEvent.setPrice(price);;
        return priceAndCountEvent;
    }
    /**
     * Child row views; ll_all is the swipe layout whose menu deleteDrug closes after a request.
     */
    class ChildViewHolder {
        LinearLayout ll_check;
        CheckBox checkbox;
        TextView tv_share_order;
        TextView tv_share_time;
        TextView tv_drug_price;
        SwipeMenuLayout ll_all;
        LinearLayout ll_content_all;
        Button btnCollect;
        Button btnDelete;
    }

    /**
     * Group header views; view_gray_line is the separator shown or hidden by group position.
     */
    class ViewHolder {
        TextView tv_name;
        CheckBox checkbox;
        ImageView img_drug;
        View view_gray_line;
        LinearLayout ll_check;
    }
}
