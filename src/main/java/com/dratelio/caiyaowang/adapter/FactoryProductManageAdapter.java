/*
 * Binds a list of FactoryProduct items to rows showing a thumbnail, name, cid, stock, sold count,
 * price, sale state and audit state, and gives each row toggle, delete and edit actions. The
 * toggle and delete post to one endpoint with the token, gid and from=1, told apart by type "1" or
 * "2". On code 200 the adapter edits the shared list and calls notifyDataSetChanged; otherwise it
 * shows the server msg or a failure toast. Edit opens FactoryProductEditActivity with the item and
 * type 1. The single progress dialog is shown before each request and dismissed in its callback.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.homepage.FactoryProductEditActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryProduct;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryProductManageAdapter extends BaseAdapter {
    private Activity context;
    private List<FactoryProduct> data;
    /**
     * Shared by changeStaus and delete; each shows it before posting and dismisses it when the
     * response arrives.
     */
    private MyProcessDialog dialog;
    /**
     * Source of the token added to every request.
     */
    private BaseApplication application;

    public FactoryProductManageAdapter(Activity context) {
        this.context = context;
        dialog = new MyProcessDialog(context);
        application = (BaseApplication) BaseApplication.getInstance();
    }

    /**
     * Stores the caller's list by reference, so removals and is_sale changes made here are visible
     * to the caller; no refresh is triggered here.
     */
    public void setData(List<FactoryProduct> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty until setData supplies one.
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
        // Position is used as the id, so ids move when a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view reuses the ViewHolder from its tag; a new one is inflated and tagged, so
        // each bind below must reset every view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_factory_product_manage, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // gid, is_sale and is_check are final copies read by the listeners; they stay fixed until
        // the row is bound again.
        final FactoryProduct bean = data.get(position);
        final int gid = bean.getGid();
        String cid = bean.getCid();
        String name = bean.getName();
        String desc = bean.getDesc();
        final int stock = bean.getStock();
        int sell = bean.getSell();
        String price = bean.getPrice();
        final int is_sale = bean.getIs_sale();
        final int is_check = bean.getIs_check();

        viewHolder.tv_name.setText(name);
        viewHolder.tv_drug_type.setText(cid);
        viewHolder.tv_inventory.setText("库存：" + stock);
        viewHolder.tv_sold.setText("已售：" + sell);
        // The price is shown as given, after a yuan sign.
        viewHolder.tv_price.setText("原价：" + "\u00A5" + price);

        // Only is_sale 0 or 1 sets the status and button texts, each button showing the action
        // that reverses the current state.
        if (is_sale == 0) {
            viewHolder.tv_status.setText("已下架");
            viewHolder.btn_change_status.setText("上架");
        } else if (is_sale == 1) {
            viewHolder.tv_status.setText("已上架");
            viewHolder.btn_change_status.setText("下架");
        }

        // is_check 0, 1 and 2 each select an audit label; other values leave it unset.
        if (is_check == 0) {
            viewHolder.tv_audit_status.setText("待审核");
        } else if (is_check == 1) {
            viewHolder.tv_audit_status.setText("通过审核");
        } else if (is_check == 2) {
            viewHolder.tv_audit_status.setText("未通过审核");
        }
        // Builds the thumbnail URL by prefixing a fixed host to getThumb, then strips every
        // backslash, so a thumb like "\/img\/a.jpg" becomes "/img/a.jpg".
        String url = "http://203.0.113.10:80" + bean.getThumb();
        String requestUrl = url.replace("\\", "");
        // Picasso resizes the image to 85dp square in pixels and shows the zanwu mipmap both while
        // loading and on error; into replaces any earlier load on a recycled ImageView.
        Picasso.with(context).load(requestUrl).resize(DisplayUtil.dip2px(context,85),DisplayUtil.dip2px(context,85)).
                error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewHolder.img_drug);

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.rl_change_sataus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is allowed only for an approved item (is_check 1); any other state
                // shows a toast and skips the request.
                if (is_check == 1) {
                    changeStaus(gid, is_sale, position, finalViewHolder);
                } else {
                    Toast.makeText(context.getApplicationContext(), "此商品没有通过审核，审核后才可以进行此操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs no approval and posts at once.
                delete(gid, position);
            }
        });
        viewHolder.rl_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FactoryProductEditActivity.class);
                // Passes the whole item as a Serializable extra along with type 1, where the
                // general adapter sends 2.
                intent.putExtra("data", (Serializable) data.get(position));
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Sends the current is_sale, not the wanted one, with type "1"; on code 200 the item at
     * position is flipped, the row's labels updated directly and the list refreshed.
     */
    private void changeStaus(final int gid, final int is_sale, final int position, final ViewHolder viewHolder) {
        dialog.show();
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("gid", gid));
        parameters.add(new Parameter("from", 1));
        parameters.add(new Parameter("is_sale", is_sale));
        parameters.add(new Parameter("type", "1"));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/business_goods_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String callBackJson, Exception e) {
                // An empty body is handled as failure without reading the exception argument.
                if (!StringUtil.isEmpty(callBackJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(callBackJson);
                        int code = jsonObject.getInt("code");
                        // A missing code or msg field throws JSONException and goes to the catch
                        // below.
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            // Example: an unlisted item (is_sale 0) posts 0; on success the model
                            // becomes 1 and the row shows the listed label with the unlist action.
                            if (is_sale == 0) {
                                data.get(position).setIs_sale(1);
                                viewHolder.tv_status.setText("已上架");
                                viewHolder.btn_change_status.setText("下架");
                            } else if (is_sale == 1) {
                                data.get(position).setIs_sale(0);
                                viewHolder.tv_status.setText("已下架");
                                viewHolder.btn_change_status.setText("上架");
                            }
                            // Re-binding refreshes the final is_sale captured in every visible
                            // row's listener.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(context.getApplicationContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                }
                // Dismissed after every branch, so the dialog closes on each response.
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts type "2" for gid; on code 200 the item at position is removed from the shared list and
     * the view refreshed, and the size check skips the removal on an empty list.
     */
    private void delete(final int gid, final int position) {
        dialog.show();
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("token", application.getToken()));
        parameters.add(new Parameter("gid", gid));
        parameters.add(new Parameter("from", 1));
        parameters.add(new Parameter("type", "2"));
        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/business_goods_done", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String callBackJson, Exception e) {
                if (!StringUtil.isEmpty(callBackJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(callBackJson);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            if (data.size() > 0) {
                                data.remove(position);
                                notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        // JSON errors are only logged here, with no toast.
                        e1.printStackTrace();
                    }
                } else {
                    // An empty body shows a delete-specific failure toast.
                    Toast.makeText(context.getApplicationContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Caches the row's views, including the thumbnail target img_drug, so lookups happen once per
     * inflated row.
     */
    class ViewHolder {
        ImageView img_drug;
        TextView tv_name, tv_drug_type, tv_inventory,
                tv_sold, tv_price, tv_audit_status;
        TextView btn_change_status,
                tv_status;
        RelativeLayout rl_change_sataus, rl_delete, rl_edit;

        public ViewHolder(View view) {
            img_drug = (ImageView) view.findViewById(R.id.img_drug);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_drug_type = (TextView) view.findViewById(R.id.tv_drug_type);
            tv_inventory = (TextView) view.findViewById(R.id.tv_inventory);
            tv_sold = (TextView) view.findViewById(R.id.tv_sold);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_audit_status = (TextView) view.findViewById(R.id.tv_audit_status);

            rl_change_sataus = (RelativeLayout) view.findViewById(R.id.rl_change_sataus);
            btn_change_status = (TextView) view.findViewById(R.id.btn_change_status);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
            rl_edit = (RelativeLayout) view.findViewById(R.id.rl_edit);
        }
    }
}
