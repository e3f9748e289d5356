/*
 * Binds a list of factory help orders to rows that each hold two alternative sections, and the
 * order's status decides which section is visible. Status 0 shows the finished section with its
 * apply month, and status 1 shows the in-process section with a button that posts a completion
 * request. A successful reply dims the host activity's window and opens a popup with the contact
 * details from the response. Closing the popup restores the window brightness. Photo paths arrive
 * wrapped and escaped, so they are unwrapped and prefixed with the API host before Picasso loads
 * them into three thumbnail slots plus an overflow counter.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.activity.my.ShowImageActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryAllOrder;
import com.dratelio.caiyaowang.model.Factory_process;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FactoryOrderAllAdapter extends BaseAdapter {
    /**
     * Host activity: it inflates rows, starts the image viewer, shows toasts and owns the window
     * whose alpha Lighton and Lightoff change.
     */
    private Activity context;
    /**
     * Progress dialog shown while the completion request is in flight; it is dismissed in every
     * branch of the response callback.
     */
    private MyProcessDialog myProcessDialog;
    private BaseApplication baseApplication;
    /**
     * Sent as the "type" parameter of each completion request; nothing in this adapter changes it
     * from 1.
     */
    private int type1 = 1;
    /**
     * Set only through setData; getCount reads its size directly, so setData must be called before
     * the adapter is attached to a list.
     */
    private List<FactoryAllOrder> list;
    /**
     * Holds the most recently opened popup so the close button's listener can dismiss it; each
     * openPopWindow call replaces it.
     */
    private PopupWindow popWindow;
    /**
     * Anchor view passed in by the caller; the contact popup drops down from it with a fixed pixel
     * offset.
     */
    private View view1;

    public FactoryOrderAllAdapter(Activity context, View view) {
        this.context = context;
        myProcessDialog = new MyProcessDialog(context);
        baseApplication = (BaseApplication) BaseApplication.getInstance();
        this.view1 = view;
    }

    public void setData(List<FactoryAllOrder> list1) {
        list = list1;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = View.inflate(context, R.layout.factory_item_help_all, null);
            viewholder.applydate_finish = (TextView) convertView.findViewById(R.id.applydate_finish);
            viewholder.factory_finish_image1 = (ImageView) convertView.findViewById(R.id.factory_finish_image1);
            viewholder.factory_finish_image2 = (ImageView) convertView.findViewById(R.id.factory_finish_image2);
            viewholder.factory_finish_image3 = (ImageView) convertView.findViewById(R.id.factory_finish_image3);
            viewholder.factory_order_finish = (LinearLayout) convertView.findViewById(R.id.line_order_finish);
            viewholder.message_text_finish = (TextView) convertView.findViewById(R.id.message_text_finish);
            viewholder.medicine_name_text_finish = (TextView) convertView.findViewById(R.id.medicine_name_text_finish);
            viewholder.medicineshop_logo_finish = (ImageView) convertView.findViewById(R.id.medicineshop_logo_finish);
            viewholder.remaining_imagesize_finish = (TextView) convertView.findViewById(R.id.remaining_imagesize_finish);
            viewholder.rel_image = (RelativeLayout) convertView.findViewById(R.id.rel_image);

            viewholder.factory_order_process = (LinearLayout) convertView.findViewById(R.id.factory_order_process);
            viewholder.medicineshop_logo_process = (ImageView) convertView.findViewById(R.id.medicineshop_logo_process);
            viewholder.medicine_name_text_process = (TextView) convertView.findViewById(R.id.medicine_name_text_process);
            viewholder.message_text_process = (TextView) convertView.findViewById(R.id.message_text_process);
            viewholder.factory_process_image1 = (ImageView) convertView.findViewById(R.id.factory_process_image1);
            viewholder.factory_process_image2 = (ImageView) convertView.findViewById(R.id.factory_process_image2);
            viewholder.factory_process_image3 = (ImageView) convertView.findViewById(R.id.factory_process_image3);
            viewholder.remaining_imagesize_process = (TextView) convertView.findViewById(R.id.remaining_imagesize_process);
            viewholder.processed_btn = (Button) convertView.findViewById(R.id.processed_btn);
            viewholder.rel_image_pro = (RelativeLayout) convertView.findViewById(R.id.rel_image_pro);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // Captured as final so both image-area click listeners can pass the full photo list to the
        // viewer, not just the three shown thumbnails.
        final List<String> photos = list.get(position).getPhotos();
        switch (list.get(position).getStatus()) {
            // Finished order: shows the licence, the apply month from c_time, the user name, the
            // shop logo and up to three photos.
            case 0:
                viewholder.factory_order_finish.setVisibility(View.VISIBLE);
                viewholder.message_text_finish.setText(list.get(position).getLicense());
                viewholder.applydate_finish.setText(YearMon(list.get(position).getC_time() + ""));
                viewholder.medicine_name_text_finish.setText(list.get(position).getUsername());
                String photo1 = list.get(position).getPhoto();

                List<String> photos1 = list.get(position).getPhotos();
                // With more than three photos, indexes 0 to 2 all exist, so they load directly and
                // the counter shows the rest; for example, 5 photos gives "+2".
                if (photos1.size() > 3) {
                    int a = photos1.size() - 3;
                    Picasso.with(context).load("http://api.shop.example:81" + photo1).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.medicineshop_logo_finish);
                    Picasso.with(context).load(Imagerepleace(photos1.get(0))).resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.factory_finish_image1);
                    Picasso.with(context).load(Imagerepleace(photos1.get(1))).resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.factory_finish_image2);
                    Picasso.with(context).load(Imagerepleace(photos1.get(2))).resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.factory_finish_image3);
                    viewholder.remaining_imagesize_finish.setText("+" + a);
                    viewholder.remaining_imagesize_finish.setVisibility(View.VISIBLE);
                } else {
                    viewholder.remaining_imagesize_finish.setVisibility(View.GONE);
                    Picasso.with(context).load("http://api.shop.example:81" + photo1).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.medicineshop_logo_finish);
                    loadThumb(photos1, 0, viewholder.factory_finish_image1);
                    loadThumb(photos1, 1, viewholder.factory_finish_image2);
                    loadThumb(photos1, 2, viewholder.factory_finish_image3);

                }
                viewholder.factory_order_process.setVisibility(View.GONE);
                // Opens the viewer at the first image. The cast needs getPhotos to return an
                // ArrayList at runtime, or putStringArrayListExtra fails with ClassCastException.
                viewholder.rel_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowImageActivity.class);
                        intent.putStringArrayListExtra("list", (ArrayList<String>) photos);
                        intent.putExtra("currentItem", 0);
                        context.startActivity(intent);
                    }
                });
                break;
            // In-process order: same layout of fields as status 0 but without the date. It also
            // wires the button that marks the help request as done.
            case 1:
                viewholder.factory_order_process.setVisibility(View.VISIBLE);
                viewholder.factory_order_finish.setVisibility(View.GONE);
                viewholder.message_text_process.setText(list.get(position).getLicense());

                viewholder.medicine_name_text_process.setText(list.get(position).getUsername());
                String photo = list.get(position).getPhoto();
                List<String> photos_proc = list.get(position).getPhotos();
                if (photos_proc.size() > 3) {
                    int a = photos_proc.size() - 3;
                    Picasso.with(context).load("http://api.shop.example:81" + photo).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.medicineshop_logo_process);
                    Picasso.with(context).load(Imagerepleace(photos_proc.get(0))).resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.factory_process_image1);
                    Picasso.with(context).load(Imagerepleace(photos_proc.get(1))).resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.factory_process_image2);
                    Picasso.with(context).load(Imagerepleace(photos_proc.get(2))).resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.factory_process_image3);
                    viewholder.remaining_imagesize_process.setText("+" + a);
                    viewholder.remaining_imagesize_process.setVisibility(View.VISIBLE);
                    // Only the process counter gets this border background; the finished counter
                    // keeps its layout default.
                    viewholder.remaining_imagesize_process.setBackgroundResource(R.drawable.text_view_border);
                } else {
                    viewholder.remaining_imagesize_process.setVisibility(View.GONE);
                    Picasso.with(context).load("http://api.shop.example:81" + photo).resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(viewholder.medicineshop_logo_process);
                    loadThumb(photos_proc, 0, viewholder.factory_process_image1);
                    loadThumb(photos_proc, 1, viewholder.factory_process_image2);
                    loadThumb(photos_proc, 2, viewholder.factory_process_image3);
                }
                // Reads mid and hid from the row at click time, through the captured position, and
                // sends them with the session token from BaseApplication.
                viewholder.processed_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myProcessDialog.show();
                        List<Parameter> parameters = new ArrayList<>();
                        parameters.add(new Parameter("type", type1));
                        parameters.add(new Parameter("mid", list.get(position).getMid()));
                        parameters.add(new Parameter("hid", list.get(position).getHid()));
                        parameters.add(new Parameter("token", baseApplication.getToken()));
                        HttpManager.getInstance().post(parameters, "http://api.shop.example:81/api/business_help_done", 0, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String json, Exception e) {
                                // An empty body counts as a network failure. Otherwise the reply
                                // is parsed, and only code "200" opens the popup; any other code
                                // shows the server's msg as a toast.
                                if (!StringUtil.isEmpty(json)) {
                                    Gson gson = new Gson();
                                    Factory_process factory_process = gson.fromJson(json, Factory_process.class);
                                    String code = factory_process.getCode();
                                    String msg = factory_process.getMsg();
                                    if (code.equals("200")) {
                                        Factory_process.DataBean data = factory_process.getData();
                                        // The window is dimmed before the popup opens. The popup's
                                        // dismiss listener undoes the dimming, so every way of
                                        // closing it restores full brightness.
                                        Lighton();
                                        openPopWindow(data);
                                    } else {
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                                }
                                // Runs after every branch, so the progress dialog never stays open
                                // after a response arrives.
                                myProcessDialog.dismiss();

                            }
                        });
                    }
                });
                viewholder.rel_image_pro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowImageActivity.class);
                        intent.putStringArrayListExtra("list", (ArrayList<String>) photos);
                        intent.putExtra("currentItem", 0);
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    class Viewholder {
        TextView message_text_finish;
        TextView medicine_name_text_finish;
        ImageView medicineshop_logo_finish;
        ImageView factory_finish_image1;
        ImageView factory_finish_image2;
        ImageView factory_finish_image3;
        TextView applydate_finish;
        LinearLayout factory_order_finish;
        TextView remaining_imagesize_finish;

        LinearLayout factory_order_process;
        ImageView medicineshop_logo_process;
        TextView medicine_name_text_process;
        TextView message_text_process;
        ImageView factory_process_image1;
        ImageView factory_process_image2;
        ImageView factory_process_image3;
        TextView remaining_imagesize_process;
        Button processed_btn;

        RelativeLayout rel_image;
        RelativeLayout rel_image_pro;


    }

    /**
     * Formats a Unix time in seconds as a year-and-month label. The string must be a decimal
     * integer within int range, or Integer.parseInt throws NumberFormatException. Multiplying by
     * 1000L does the seconds-to-milliseconds step in long arithmetic, so large second values do
     * not overflow int.
     */
    public static String YearMon(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月");
        Long lcc = Long.valueOf(time);
        int i = Integer.parseInt(time);
        return sdr.format(new Date(i * 1000L));
    }

    /**
     * Drops the first and last characters, prefixes the API host, then removes every backslash.
     * For example, a quoted value such as "/up\/x.jpg" becomes the host plus /up/x.jpg. Input
     * shorter than two characters makes substring throw.
     */
    private String Imagerepleace(String replace) {
        String substring = replace.substring(1, replace.length() - 1);
        String base1 = "http://api.shop.example:81" + substring;
        return base1.replace("\\", "");
    }

    /**
     * Fills one thumbnail slot when the index exists. Otherwise it cancels any Picasso load still
     * pending for that recycled ImageView and clears it, so a slower earlier request cannot put
     * another row's image into an empty slot.
     */
    private void loadThumb(List<String> photos, int index, ImageView imageView) {
        if (index < photos.size()) {
            Picasso.with(context).load(Imagerepleace(photos.get(index))).resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(imageView);
        } else {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Sets the host window alpha to 0.4 so the activity looks dimmed behind the popup; Lightoff
     * sets it back to 1.
     */
    public void Lighton() {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.4f;
        context.getWindow().setAttributes(lp);
    }

    public void Lightoff() {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
    }

    /**
     * Builds a new popup from the completion response, showing name, mobile, address and area, and
     * anchors it under view1.
     */
    public void openPopWindow(Factory_process.DataBean data) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.popwindow_process, null);
        TextView user_nametext = (TextView) contentView.findViewById(R.id.user_name);
        TextView user_phone_text = (TextView) contentView.findViewById(R.id.user_phone);
        TextView user_address = (TextView) contentView.findViewById(R.id.adress);
        TextView user_adress_default = (TextView) contentView.findViewById(R.id.adress_default);
        RelativeLayout rel_close = (RelativeLayout) contentView.findViewById(R.id.rel_close);
        user_nametext.setText(data.getName());
        user_phone_text.setText(data.getMobile() + "");
        user_address.setText(data.getAddress());
        user_adress_default.setText(data.getArea());
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置popWindow的显示和消失动画
        //使其聚集
        popWindow.setFocusable(true);
        //设置透明背景
        ColorDrawable colorDrawable = new ColorDrawable(0);
        popWindow.setBackgroundDrawable(colorDrawable);
        //点击外部消失
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(view1, 150, 100);
        rel_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lightoff runs here and again in onDismiss. Setting alpha to 1 twice has the same
                // effect as once.
                Lightoff();
                popWindow.dismiss();
            }
        });

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Lightoff();
            }
        });
    }
}
