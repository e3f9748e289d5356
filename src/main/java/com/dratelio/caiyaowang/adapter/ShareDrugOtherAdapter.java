/*
 * Drives a two-level expandable list in which each group is a ShareDrug holding its GoodsBean
 * items, and keeps the item, group and external select-all checked states in step. Checked flags
 * and quantities live in the model objects, so recycled rows are reset from the data on every
 * bind. Each change to selection, quantity or contents is followed by computer(), and the totals
 * go out through shareDrugInterface.updata, while select-all state goes out through checkChange.
 * Collect and delete buttons post to the server through HttpManager and, on code 200, show a
 * toast, update the list where needed and close the row's swipe menu. Until setData is called the
 * list is empty, because groupList starts as an empty list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.ShareDrugInterface;
import com.dratelio.caiyaowang.model.MessageEvent;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.PriceAndCountEvent;
import com.dratelio.caiyaowang.model.ShareDrug;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.SwipeMenuLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group positions index groupList, and child positions index that group's getGoods() list; every
 * listener looks its item up again by the captured positions when it is clicked.
 */
public class ShareDrugOtherAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ExlvAdapter";
    private Context context;

    /**
     * setData replaces this reference with the caller's list, so removals in deleteDrug change
     * that same list object.
     */
    private List<ShareDrug> groupList = new ArrayList<>();
    private BaseApplication application;
    /**
     * Overwritten with each bound item's quantity in getChildView; it only carries that value to
     * the quantity text.
     */
    private int drugNum = 1;
    private ShareDrugInterface shareDrugInterface;
    private boolean allGroupCbSelect;

    public ShareDrugOtherAdapter(Context context, ShareDrugInterface shareDrugInterface) {
        this.context = context;
        this.shareDrugInterface = shareDrugInterface;
        // The application object supplies the token sent with the collect and delete requests.
        application = (BaseApplication) BaseApplication.getInstance();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do so for a new list to be shown.
     */
    public void setData(List<ShareDrug> groupList) {
        this.groupList = groupList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the goods of one group; deleteDrug removes a group once its goods list becomes
        // empty.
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

    /**
     * Ids are plain positions, which shift after a delete, and hasStableIds returns false to
     * match.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        final ShareDrug shareDrug = groupList.get(groupPosition);
        // A new row is inflated and its views are looked up once, then cached in the tag for later
        // reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_share_drug, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            viewHolder.view_gray_line = convertView.findViewById(R.id.view_gray_line);
            convertView.setTag(viewHolder);
        } else {/*有缓存时候，直接拿出来用*/
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        if (groupPosition==0) {/*第一个的顶部去掉线条*/
            viewHolder.view_gray_line.setVisibility(View.GONE);
        } else {
            viewHolder.view_gray_line.setVisibility(View.VISIBLE);
        }

        viewHolder.tv_name.setText(shareDrug.getName());
        String urlSorce = shareDrug.getLogo();
        String url = urlSorce.replace("\\", "");/*去掉url中的斜杠*/
        // The logo is loaded at 20dp square, and the same fallback image is shown while it loads
        // and if loading fails.
        Picasso.with(context).load(url).resize(DisplayUtil.dip2px(context,20),DisplayUtil.dip2px(context,20)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);

        /*根据实体类中的ischeck的状态确定CheckBox的状态*/
        viewHolder.checkbox.setChecked(shareDrug.isChecked());

        // The listener reads the box after the click has already toggled it, so isChecked() gives
        // the new state.
        final ViewHolder holder = viewHolder;
        // On a group click the model is written first, then all its items are set to match, then
        // totals are recomputed and the select-all state is sent. Example: a group with 3 items, 1
        // checked, gets checked, so all 3 become checked and all 3 enter the totals.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupList.get(groupPosition).setChecked(holder.checkbox.isChecked());
                changeChildCbState(groupPosition, holder.checkbox.isChecked());/*根据第一级CheckBox的状态改变第二级CheckBox的状态*/
                PriceAndCountEvent computer = computer();
                shareDrugInterface.updata(computer);/*效验的时候得到总金额与总数量*/
                boolean groupCbSelect = isAllGroupCbSelect();

                changeAllCbState(groupCbSelect);/*在改变所有第二级CheckBox的状态的时候改变第一级CheckBox的状态修改全选按钮的状态*/
                // Redraw is needed so the child rows pick up the checked flags just copied from
                // the group.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewHolder2 viewHolder;
        ShareDrug.GoodsBean childList = groupList.get(groupPosition).getGoods().get(childPosition);
        if (convertView == null) {
            viewHolder = new ViewHolder2();
            convertView = View.inflate(context, R.layout.item_share_drug_second, null);
            viewHolder.ll_all = (SwipeMenuLayout) convertView.findViewById(R.id.ll_all);
            viewHolder.ll_content_all = (LinearLayout) convertView.findViewById(R.id.ll_content_all);
            viewHolder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.img_drug = (ImageView) convertView.findViewById(R.id.img_drug);
            viewHolder.tv_drug_name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            viewHolder.tv_specification = (TextView) convertView.findViewById(R.id.tv_specification);
            viewHolder.tv_drug_price = (TextView) convertView.findViewById(R.id.tv_drug_price);
            viewHolder.rl_subtract = (RelativeLayout) convertView.findViewById(R.id.rl_subtract);
            viewHolder.tv_subtract = (TextView) convertView.findViewById(R.id.tv_subtract);
            viewHolder.et_num = (TextView) convertView.findViewById(R.id.et_num);
            viewHolder.rl_add = (RelativeLayout) convertView.findViewById(R.id.rl_add);
            viewHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            viewHolder.btnCollect = (Button) convertView.findViewById(R.id.btnCollect);
            viewHolder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(viewHolder);
        } else {/*有缓存时候，直接拿出来用*/
            viewHolder = ((ViewHolder2) convertView.getTag());
        }

        viewHolder.tv_drug_name.setText(childList.getGoods_name());
        // The label comes from stringType and is followed by a full-width colon and the raw price
        // string. Example: type 2 with price "12.50" shows that type's label, then "：12.50".
        viewHolder.tv_drug_price.setText(stringType(childList.getType())+"："+childList.getGoods_price());
        /*设置产品数量*/
        int count = childList.getStock() + childList.getSell();
        // The quantity shown is stock plus sell. Example: stock 30 and sell 5 shows 35.
        viewHolder.tv_specification.setText("产品数量:"+count);
        drugNum = childList.getQty();
        viewHolder.et_num.setText(""+ drugNum);
        // The item's thumbnail is a path that gets joined to a fixed server prefix. Backslashes
        // are then stripped, so an escaped "\/img\/a.jpg" becomes "/img/a.jpg".
        String prefixUrl = "http://203.0.113.10:80";
        String suffixUrl = childList.getThumb();
        final String urlStr = prefixUrl + suffixUrl;
        String replaceUrl = urlStr.replace("\\", "");/*去掉url中的斜杠*/
        // The thumbnail is loaded at 85dp square and uses the same fallback image as the group
        // logo.
        Picasso.with(context).load(replaceUrl).resize(DisplayUtil.dip2px(context,85),DisplayUtil.dip2px(context,85)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);

        /*根据实体类中的ischeck的状态确定CheckBox的状态*/
        viewHolder.checkbox.setChecked(childList.isChecked());
        final TextView et_num = viewHolder.et_num;
        final ViewHolder2 holder2 = viewHolder;
        /*************减号添加与相应删除******************/
        viewHolder.rl_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is read from the model rather than from the text view, so repeated
                // taps stay correct after the row is rebound. Example: qty 3 becomes 2, and qty 1
                // stays 1.
                int num = groupList.get(groupPosition).getGoods().get(childPosition).getQty();
                if (num==1) {
                    return;/*防止数量小于1*/
                }
                et_num.setText(""+(num-1));
                groupList.get(groupPosition).getGoods().get(childPosition).setQty(num-1);
                // Unchecked items never enter computer(), so the totals only need resending when
                // this row is checked.
                if (holder2.checkbox.isChecked()) {
                    /*效验的时候得到总金额与总数量*/
                    PriceAndCountEvent computer = computer();
                    shareDrugInterface.updata(computer);/*效验的时候得到总金额与总数量*/
                }
            }
        });
        viewHolder.rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound on the quantity. Example: qty 4 becomes 5 in both the
                // text and the model.
                int num = groupList.get(groupPosition).getGoods().get(childPosition).getQty();
                et_num.setText(""+(num+1));
                groupList.get(groupPosition).getGoods().get(childPosition).setQty(num+1);
                if (holder2.checkbox.isChecked()) {
                    /*效验的时候得到总金额与总数量*/
                    PriceAndCountEvent computer = computer();
                    shareDrugInterface.updata(computer);/*效验的时候得到总金额与总数量*/
                }
            }
        });

        // Checking an item marks its group only once every sibling is checked, and unchecking an
        // item always unmarks its group. Example: with 2 of 3 items checked, checking the third
        // checks the group, and select-all becomes true only if every group is now checked.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                groupList.get(groupPosition).getGoods().get(childPosition).setChecked(holder2.checkbox.isChecked());
                PriceAndCountEvent computer = computer();
                shareDrugInterface.updata(computer);/*效验的时候得到总金额与总数量*/

                if ( holder2.checkbox.isChecked() ) {
                    /*第二级checkbox的状态来改变第一级CheckBox的状态*/
                    boolean allChildCbSelected = isAllChildCbSelected(groupPosition);
                    if (allChildCbSelected) {
                        changeGroupCbState(groupPosition, true);/*改变第一级CheckBox的状态*/
                        boolean groupCbSelect = isAllGroupCbSelect();
                        changeAllCbState(groupCbSelect);/*修改全选按钮的状态*/
                    }
                } else {
                    // This group is now unchecked, so isAllGroupCbSelect returns false here and
                    // select-all is cleared.
                    changeGroupCbState(groupPosition, false);
                    boolean groupCbSelect = isAllGroupCbSelect();
                    changeAllCbState(groupCbSelect);
                }
                // Redraw makes the group row show the group flag that was just changed.
                notifyDataSetChanged();
            }
        });

        viewHolder.btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting is keyed by the goods id, while deleting uses the item's own id sent
                // as the cart id.
                int drugId = groupList.get(groupPosition).getGoods().get(childPosition).getGoods_id();
                collectDrug(drugId, holder2);
            }
        });
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = groupList.get(groupPosition).getGoods().get(childPosition).getId();
                deleteDrug(id, holder2, groupPosition, childPosition);/*删除购物车中商品*/
            }
        });
        viewHolder.ll_content_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = groupList.get(groupPosition).getGoods().get(childPosition).getGoods_id();
                int type = groupList.get(groupPosition).getGoods().get(childPosition).getType();/*产品种类*/
                // The details screen gets the goods id under "id" and the item type under
                // "buyType".
                context.startActivity(new Intent(context, DrugDetailsActivity.class).putExtra("id", id).putExtra("buyType",type));
            }
        });
        return convertView;
    }

    /*收藏*/
    private void collectDrug(int productId, final ViewHolder2 finalViewHolder) {
        // Posts the goods id and the session token. Any response that parses closes the swipe
        // menu: code 200 shows a success toast, and any other code shows the server's msg. A JSON
        // error shows a failure toast.
        String token = application.getToken();
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("gid", productId));
        parameterList.add(new Parameter("token", token));
        HttpManager httpmanager = HttpManager.getInstance();
        String url = "http://api.shop.example:81/api/fav";
        httpmanager.post(parameterList, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int resultCode, String responseMessage, Exception e) {
                // An empty response skips all handling, so the swipe menu stays open and no
                // message is shown.
                if (!StringUtil.isEmpty(responseMessage)) {
                    try {
                        JSONObject object = new JSONObject(responseMessage);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            Toast.makeText(context.getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                            finalViewHolder.ll_all.quickClose();
                        } else {
                            finalViewHolder.ll_all.quickClose();
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        finalViewHolder.ll_all.quickClose();
                        Toast.makeText(context.getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /*删除购物车中商品*/
    private void deleteDrug(int cartId, final ViewHolder2 finalViewHolder, final int position, final int chaildPosition) {
        // The group and item objects are captured before the request. The callback then removes
        // the item as an object rather than by a position that may have shifted in the meantime.
        final ShareDrug shareDrug = groupList.get(position);
        final ShareDrug.GoodsBean goodsBean = shareDrug.getGoods().get(chaildPosition);
        String token = application.getToken();
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("id", cartId));
        parameterList.add(new Parameter("token", token));
        HttpManager httpmanager = HttpManager.getInstance();
        String url = "http://api.shop.example:81/api/cart/delete";
        httpmanager.post(parameterList, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int resultCode, String responseMessage, Exception e) {
                // As in collectDrug, an empty response leaves the row and the swipe menu
                // untouched.
                if (!StringUtil.isEmpty(responseMessage)) {
                    try {
                        JSONObject object = new JSONObject(responseMessage);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            Toast.makeText(context.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                            List<ShareDrug.GoodsBean> list = shareDrug.getGoods();
                            boolean remove = list.remove(goodsBean);
                            int size = list.size();
                            // When the last item of a group is deleted, the group is removed too.
                            // isAllGroupCbSelect returns true for an empty list, so the isEmpty
                            // guard turns select-all off once no groups remain.
                            if (size==0) {
                                groupList.remove(shareDrug);
                                changeAllCbState(!groupList.isEmpty() && isAllGroupCbSelect());
                            } else {
                                // If the remaining items are all checked, the group becomes
                                // checked. Example: with 3 items, 2 checked, deleting the
                                // unchecked one checks the group, and select-all is then
                                // re-evaluated.
                                if (isAllChildCbSelected(groupList.indexOf(shareDrug))) {
                                    shareDrug.setChecked(true);
                                    changeAllCbState(isAllGroupCbSelect());
                                }
                            }
                            // The deleted item may have been checked, so the totals are recomputed
                            // after the removal.
                            PriceAndCountEvent computer = computer();
                            shareDrugInterface.updata(computer);/*效验的时候得到总金额与总数量*/
                            notifyDataSetChanged();
                            finalViewHolder.ll_all.quickClose();
                        } else {
                            finalViewHolder.ll_all.quickClose();
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        finalViewHolder.ll_all.quickClose();
                        Toast.makeText(context.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Caches the group row's views, so findViewById runs once per inflated row and not on every
     * bind.
     */
    class ViewHolder {
        LinearLayout ll_check;
        CheckBox checkbox;
        TextView tv_name;
        ImageView img_drug;
        View view_gray_line;
    }
    /**
     * Caches the item row's views, including the swipe layout that holds the collect and delete
     * buttons.
     */
    class ViewHolder2 {
        SwipeMenuLayout ll_all;
        LinearLayout ll_content_all;
        Button btnCollect;
        Button btnDelete;
        LinearLayout ll_check;
        CheckBox checkbox;
        TextView tv_drug_name;
        TextView tv_specification;
        TextView tv_drug_price;
        ImageView img_drug;
        RelativeLayout rl_subtract;
        TextView tv_subtract;
        TextView et_num;
        RelativeLayout rl_add;
        TextView tv_add;
    }


    /**
     * 改变第二级CheckBox的状态
     */
    private void changeChildCbState(int groupPosition, boolean isSelected) {
        // Sets every item in the group to the same state. An empty group is left unchanged.
        List<ShareDrug.GoodsBean> childList = groupList.get(groupPosition).getGoods();/*得到第二级数据集合*/
        for (int i = 0; i < childList.size(); i++) {
            childList.get(i).setChecked(isSelected);
        }
        Log.i(TAG, "changeChildCbState: ");
    }

    /**
     * 判断所有第一级checkbox是否都选中
     */
    public boolean isAllGroupCbSelect() {
        // Returns true for an empty list, because there is no unchecked group to find.
        for (int i = 0; i < groupList.size(); i++) {
            if (!groupList.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 改变全选按钮的状态
     */
    private void changeAllCbState(boolean isSelected) {
        // Only the event object is built and passed to checkChange; the model flags are not
        // touched here.
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setChecked(isSelected);
        shareDrugInterface.checkChange(messageEvent);/*改变全选按钮的状态*/
    }

    /**
     * 根据第二级状态改变第一级CheckBox的状态
     */
    private void changeGroupCbState(int groupPosition, boolean isSelected) {
        // Sets the group's own flag only. Its items keep their states, unlike in
        // changeChildCbState.
        groupList.get(groupPosition).setChecked(isSelected);
    }


    /**
     * 是否全部第二级CheckBox都选中
     *
     * @param childCurrent 当前组的位置
     */
    private boolean isAllChildCbSelected(int childCurrent) {
        // An empty group counts as fully checked, because the loop finds nothing unchecked.
        List<ShareDrug.GoodsBean> childList = groupList.get(childCurrent).getGoods();
        for (int i = 0; i < childList.size(); i++) {
            if (!childList.get(i).isChecked()) {
                return false;
            }
        }

        return true;
    }


    /**
     * 全选按钮被点击后改变所有的数据的状态
     */
    public void changeAllListCbState(boolean isSelected) {
        // Applies the select-all state to every group and item, then sends the totals and redraws.
        // It does not call checkChange.
        for (int i = 0; i < groupList.size(); i++) {
            changeGroupCbState(i, isSelected);
            changeChildCbState(i, isSelected);

        }
        PriceAndCountEvent computer = computer();
        shareDrugInterface.updata(computer);/*效验的时候得到总金额与总数量*/
        notifyDataSetChanged();
    }


    /**
     * 计算选中的商品
     */
    private PriceAndCountEvent computer() {
        // Sums qty times the parsed price, and separately sums qty, over checked items only.
        // Example: qty 2 at "12.5" plus qty 1 at "3" gives price 28.0 and count 3. A price string
        // that Double.parseDouble cannot read throws NumberFormatException.
        double price = 0;
        int count = 0;
        for (int i = 0; i < groupList.size(); i++) {
            List<ShareDrug.GoodsBean> childList = groupList.get(i).getGoods();
            for (int j = 0; j < childList.size(); j++) {
                ShareDrug.GoodsBean goodsBean = childList.get(j);
                if (goodsBean.isChecked()) {
                    price += (goodsBean.getQty()) * Double.parseDouble(goodsBean.getGoods_price());
                    count += goodsBean.getQty();
                }
            }
        }
        PriceAndCountEvent priceAndCountEvent = new PriceAndCountEvent();
        priceAndCountEvent.setCount(count);
        priceAndCountEvent.setPrice(price);
        return priceAndCountEvent;
    }

    /*产品种类*/
    private String stringType(int type) {/*1:团采，2：直采，3：拼采，4：急采，5：特采，6：帮采，7:普采，8：众筹，9：零售*/
        String typeStr;
        // Any type outside 1 to 9 gets the same label as type 2.
        switch (type) {
            case 1:
                typeStr = "团采价";
                break;
            case 2:
                typeStr = "直采价";
                break;
            case 3:
                typeStr = "拼采价";
                break;
            case 4:
                typeStr = "急采价";
                break;
            case 5:
                typeStr = "特采价";
                break;
            case 6:
                typeStr = "帮采价";
                break;
            case 7:
                typeStr = "普采价";
                break;
            case 8:
                typeStr = "众筹";
                break;
            case 9:
                typeStr = "零售价";
                break;
            default:
                typeStr = "直采价";
                break;
        }
        return typeStr;
    }
}
