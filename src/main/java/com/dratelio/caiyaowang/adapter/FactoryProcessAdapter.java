/*
 * Lists help-processing orders from a list of FactoryAllOrder, showing the company name, logo,
 * licence text and up to three photo thumbnails per row, with a "+n" badge when more photos exist.
 * Tapping the photo area opens ShowImageActivity with that row's photo list. Tapping the processed
 * button posts the row's mid and hid with the session token. If the server returns code "200", the
 * activity window is dimmed and a popup shows the returned name, phone, address and area. Lighton
 * and Lightoff change the alpha of the activity window, and both closing paths of the popup
 * restore it.
 */
package com.dratelio.caiyaowang.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 帮助加工已完成adapter
 */
public class FactoryProcessAdapter extends BaseAdapter {
    private BaseApplication application;
    Activity context;
    /**
     * Holds only the most recently opened popup, and each openPopWindow call replaces it.
     */
    private PopupWindow popWindow;
    List<FactoryAllOrder> list;
    /**
     * Overwritten on every getView, so it always holds the photos of the last row bound.
     */
    private List<String> photos1;
    /**
     * Anchor view for the popup, supplied by the constructor.
     */
    private View view1;
    MyProcessDialog myProcessDialog;

    public FactoryProcessAdapter(Activity context, View view) {
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        this.view1 = view;
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the rows to
     * refresh.
     */
    public void setData(List<FactoryAllOrder> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reports zero rows until a list has been set.
        if (null != list) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Viewholder viewholder;
        if (view == null) {
            view = View.inflate(context, R.layout.factory_item_help_process, null);
            viewholder = new Viewholder();
            //药企名字
            viewholder.medicine_name_text = (TextView) view.findViewById(R.id.medicine_name_text);
            //药企logo
            viewholder.medicineshop_logo = (ImageView) view.findViewById(R.id.medicineshop_logo);
            //药企介绍
            viewholder.message_text = (TextView) view.findViewById(R.id.message_text);
            //图片一
            viewholder.factory_process_image1 = (ImageView) view.findViewById(R.id.factory_process_image1);
            //图片二
            viewholder.factory_process_image2 = (ImageView) view.findViewById(R.id.factory_process_image2);
            //图片三
            viewholder.factory_process_image3 = (ImageView) view.findViewById(R.id.factory_process_image3);
            //图片显示张数
            viewholder.remaining_imagesize_process = (TextView) view.findViewById(R.id.remaining_imagesize_process);
            //已加工按钮
            viewholder.processed_btn = (Button) view.findViewById(R.id.processed_btn);
            //图片父布局
            viewholder.rel_image = (RelativeLayout) view.findViewById(R.id.rel_image);
            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();

        }
        //图片集合
        List<String> photos = list.get(position).getPhotos();
        //图片大于3张时只显示3张
        if (photos.size()>3){
            // With three or fewer photos, the thumbnails are loaded in the else branch below.
            Picasso.with(context)
                    .load(Imagerepleace(photos.get(0)))
                    .resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(viewholder.factory_process_image1);
            Picasso.with(context)
                    .load(Imagerepleace(photos.get(1)))
                    .resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(viewholder.factory_process_image2);
            Picasso.with(context)
                    .load(Imagerepleace(photos.get(2)))
                    .resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90))
                    .error(R.mipmap.zanwu)
                    .placeholder(R.mipmap.zanwu)
                    .into(viewholder.factory_process_image3);
            //剩余未显示的张数
            int i = photos.size() - 3;
            viewholder.remaining_imagesize_process.setVisibility(View.VISIBLE);
            viewholder.remaining_imagesize_process.setText("+"+i);
        }else {
            // With three or fewer photos the badge is hidden, and each slot with no photo has its
            // pending request cancelled and its image cleared, so a recycled row cannot keep or
            // later receive a thumbnail from the order it showed before.
            viewholder.remaining_imagesize_process.setVisibility(View.GONE);
            ImageView[] thumbs = {viewholder.factory_process_image1, viewholder.factory_process_image2, viewholder.factory_process_image3};
            for (int k = 0; k < thumbs.length; k++) {
                if (k < photos.size()) {
                    Picasso.with(context)
                            .load(Imagerepleace(photos.get(k)))
                            .resize(DisplayUtil.dip2px(context, 90), DisplayUtil.dip2px(context, 90))
                            .error(R.mipmap.zanwu)
                            .placeholder(R.mipmap.zanwu)
                            .into(thumbs[k]);
                } else {
                    Picasso.with(context).cancelRequest(thumbs[k]);
                    thumbs[k].setImageDrawable(null);
                }
            }
        }
        //药企名字
        viewholder.medicine_name_text.setText(list.get(position).getUsername()+"");
        //药企介绍
        viewholder.message_text.setText(list.get(position).getLicense());
        //药企logo
        Picasso.with(context)
                .load(list.get(position).getPhoto())
                .resize(DisplayUtil.dip2px(context, 21), DisplayUtil.dip2px(context, 21))
                .error(R.mipmap.zanwu)
                .placeholder(R.mipmap.zanwu)
                .into(viewholder.medicineshop_logo);
//      已加工按钮
      viewholder.processed_btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The progress dialog is dismissed at the end of the callback in every branch,
              // including an empty result.
              myProcessDialog.show();
              List<Parameter> params = new ArrayList<Parameter>();
              // The body sends the fixed type 1 with the row's mid and hid and the current
              // application token.
              params.add(new Parameter("type", 1));
              params.add(new Parameter("mid", list.get(position).getMid()));
              params.add(new Parameter("hid", list.get(position).getHid()));
              params.add(new Parameter("token", application.getToken()));
              HttpManager.getInstance().post(params, "http://api.herbmarket.example:81/api/business_help_done", 0, new OnHttpResponseListener() {
                  @Override
                  public void onHttpResponse(int i, String result, Exception e) {
                      if (!StringUtil.isEmpty(result)) {
                          // Gson maps the JSON body onto Factory_process; the code field is then
                          // read as a string.
                          Factory_process DataBean = new Gson().fromJson(result, Factory_process.class);
                          String code = DataBean.getCode();
                          String msg = DataBean.getMsg();
                          // The server code is compared as the string "200". Any other code shows
                          // the server message.
                          if (code.equals("200")) {
                              Factory_process.DataBean data = DataBean.getData();
                              // The window is dimmed before the popup opens, and the popup's
                              // dismiss listener later restores full brightness.
                              Lighton();
                              openPopWindow(data);
                          } else {
                              Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                          }
                      } else {
                          Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                      }
                      myProcessDialog.dismiss();
                  }
              });
          }
      });
        //点击图片放大
      photos1 = list.get(position).getPhotos();
      // A final copy is needed so the anonymous click listener captures this row's photos rather
      // than the photos1 field, which later rows overwrite.
      final List<String> rowPhotos = photos1;
      viewholder.rel_image.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(context,ShowImageActivity.class);
              intent.putStringArrayListExtra("list",(ArrayList)rowPhotos);
              // The image viewer always opens at the first photo, whichever thumbnail was tapped.
              intent.putExtra("currentItem", 0);
              context.startActivity(intent);
          }
      });
        return view;
    }
    /**
     * Drops the first and last character of the path, prepends the API host, then removes every
     * backslash; for example a 9-character path keeps characters 1 to 7. The path needs at least
     * two characters, because substring(1, 0) throws.
     */
    private String Imagerepleace(String s) {
        String substring = s.substring(1, s.length() - 1);
        String s2 = "http://api.herbmarket.example:81" + substring;
        return s2.replace("\\", "");
    }
    /**
     * Holds the child views looked up once when the row is inflated.
     */
    class Viewholder {
        TextView medicine_name_text, message_text, remaining_imagesize_process;
        ImageView medicineshop_logo, factory_process_image1, factory_process_image2, factory_process_image3;
        Button processed_btn;
        RelativeLayout rel_image;

    }

    //加工完之后弹窗显示
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void openPopWindow(Factory_process.DataBean data) {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_process, null);
        TextView user_name = (TextView) view.findViewById(R.id.user_name);
        TextView user_phone = (TextView) view.findViewById(R.id.user_phone);
        TextView adress = (TextView) view.findViewById(R.id.adress);
        TextView adress_default = (TextView) view.findViewById(R.id.adress_default);
        RelativeLayout rel_closed = (RelativeLayout) view.findViewById(R.id.rel_close);
        user_name.setText(data.getName());
        user_phone.setText(data.getMobile()+"");
        adress.setText(data.getAddress());
        adress_default.setText(data.getArea());
        // -2 is WRAP_CONTENT for both width and height, so the popup sizes to its layout.
        popWindow = new PopupWindow(
                view, -2, -2);
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Being focusable, having a transparent background and being outside-touchable lets a
        // touch outside the popup dismiss it, and that dismissal also runs the listener below.
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.setOutsideTouchable(true);
        // The popup opens below the anchor view, offset by 150 and 100 pixels.
        popWindow.showAsDropDown(view1, 150, 100);
        rel_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing with the button restores the alpha here and again in the dismiss
                // listener; setting 1f twice does no harm.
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

    //弹窗出现时把后面的颜色变暗
    public void Lighton() {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.4f;
        context.getWindow().setAttributes(lp);
    }

    //弹窗消失时把后面的颜色恢复
    public void Lightoff() {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
    }
}
