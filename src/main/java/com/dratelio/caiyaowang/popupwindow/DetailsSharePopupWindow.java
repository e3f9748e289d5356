/*
 * Product option sheet showing an item's price, stock, a picture carousel with dot indicators,
 * tappable specification tags and a quantity stepper. The constructor only inflates and wires
 * views. Content arrives later through setData, which parses the JSON and fills each section. The
 * stepper keeps its count in drugNum and writes it into et_num. The carousel reuses one ViewPager
 * and the currentIndex field across setData calls, mapping each page position onto a dot by
 * position modulo the picture count. The sheet closes on the close row or a release above
 * rl_popup, and it restores the activity window's alpha on dismiss.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.HomeViewPagerAdapter;
import com.dratelio.caiyaowang.flowlayout.FlowLayout;
import com.dratelio.caiyaowang.flowlayout.TagAdapter;
import com.dratelio.caiyaowang.flowlayout.TagFlowLayout;
import com.dratelio.caiyaowang.model.Banner;
import com.dratelio.caiyaowang.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsSharePopupWindow extends PopupWindow {

    private Activity context;
    private RelativeLayout rl_close, rl_binder;
    private View mPopView;
    private MyViewPager viewPager_pic;
    private LinearLayout ll_point;
    private TextView tv_price, tv_inventory;//价格
    private EditText et_num;
    private TextView tv_subtract, tv_add, tv_confirm;
    private TextView tv_buy_share;
    private TagFlowLayout flow_product_specification;

    private List<String> standardList;
    private List<Banner> bannerList;
    /**
     * Quantity shown in et_num. It starts at 1; decrements stop at 1, and increments have no upper
     * limit.
     */
    private int drugNum = 1;
    /**
     * Last selected pager position, not a picture index; its dot is currentIndex % size.
     */
    private int currentIndex;
    private JSONObject data;

    public DetailsSharePopupWindow(Activity context) {
        super(context);
        this.context = context;
        init();
        bindClick();
        setPopupWindow();
    }

    /**
     * Call after construction to give the sheet content. Each call rebuilds the picture and tag
     * lists from the new object.
     */
    public void setData(JSONObject data) {
        this.data = data;
        setDataByObj();
    }

    /**
     * Reads price, stock, thumbs and sp_val in that order. A missing or mistyped key throws
     * JSONException, which is printed and skips the remaining steps. For example, a missing sp_val
     * leaves price, stock and pictures updated but sets no new tag adapter.
     */
    private void setDataByObj() {
        try {
            standardList = new ArrayList<>();
            bannerList = new ArrayList<>();
            String price = data.getString("price");
            tv_price.setText("¥" + price);
            int stock = data.getInt("stock");
            tv_inventory.setText("库存" + stock + "件");

            JSONArray thumbs = data.getJSONArray("thumbs");
            for (int i = 0; i < thumbs.length(); i++) {
                Banner banner = new Banner();
                // Each thumbs entry is a path appended to a fixed server base to form the banner's
                // image address.
                banner.setPath("http://203.0.113.10:80" + thumbs.getString(i));
                bannerList.add(banner);
            }
            displayViewPager(bannerList);

            JSONArray sp_val = data.getJSONArray("sp_val");
            for (int i = 0; i < sp_val.length(); i++) {
                standardList.add(sp_val.getString(i));
            }

            // The tags are built from the same standardList the tag click handler reads, so tag n
            // shows and toasts entry n.
            flow_product_specification.setAdapter(new TagAdapter<String>(standardList) {
                @Override
                public View getView(FlowLayout parent, int position, String item) {
                    TextView tv_item = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.item_fl_share, flow_product_specification, false);

                    tv_item.setText(item);
                    return tv_item;
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mPopView = LayoutInflater.from(context).inflate(
                R.layout.popup_details_share, null);
        rl_binder = (RelativeLayout) mPopView.findViewById(R.id.rl_binder);
        viewPager_pic = (MyViewPager) mPopView.findViewById(R.id.viewPager_pic);
        ll_point = (LinearLayout) mPopView.findViewById(R.id.ll_point);
        tv_price = (TextView) mPopView.findViewById(R.id.tv_price);
        tv_inventory = (TextView) mPopView.findViewById(R.id.tv_inventory);
        flow_product_specification = (TagFlowLayout) mPopView.findViewById(R.id.flow_product_specification);
        tv_buy_share = (TextView) mPopView.findViewById(R.id.tv_buy_share);
        tv_subtract = (TextView) mPopView.findViewById(R.id.tv_subtract);
        et_num = (EditText) mPopView.findViewById(R.id.et_num);
        tv_add = (TextView) mPopView.findViewById(R.id.tv_add);
        tv_confirm = (TextView) mPopView.findViewById(R.id.tv_confirm);
        rl_close = (RelativeLayout) mPopView.findViewById(R.id.rl_close);
    }

    /*
     绑定点击事件
     */
    private void bindClick() {
        tv_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count at least 1. At 1 the tap only shows a toast; at 3 it drops to 2
                // and the field shows 2.
                if (drugNum > 1) {
                    drugNum--;
                    et_num.setText(drugNum + "");
                } else {
                    Toast.makeText(context.getApplicationContext(), "商品数量至少为1",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is rewritten from drugNum on each tap, so a value typed into et_num is
                // replaced by the stored count plus one.
                drugNum++;
                et_num.setText(drugNum + "");
            }
        });
        //点击关闭
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        flow_product_specification.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Shows the tapped specification's text as a toast.
                String s = standardList.get(position);
                Toast.makeText(context.getApplicationContext(), s,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }


    /*
     * 设置弹出窗口属性
     */
    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release at a y above rl_popup's top in mPopView's coordinates closes the
                // sheet. Every touch on the root is consumed, so it does not pass through to the
                // activity.
                int height = mPopView.findViewById(R.id.rl_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity on the activity window whichever way the sheet was
                // dismissed.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    private void displayViewPager(List<Banner> bannerList) {
        // With no pictures it returns before touching the dots or the adapter, so the previous
        // carousel stays as it was.
        if (bannerList.size() == 0) {
            return;
        }
        //动态添加小圆点
        ll_point.removeAllViews();
        // Old dots were removed just before, so repeated calls do not stack indicators. One dot
        // per picture is made and kept in the array for the page listener to recolour.
        final int LEN = bannerList.size();
        final ImageView[] imageViews = new ImageView[LEN];
        for (int i = 0; i < LEN; i++) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(15, 0, 0, 0);// 设置组件的左边距、上边距、右边距和下边距
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(13, 13));
            imageViews[i] = imageView;
            if (i == 0) {
                // 默认选中第一张图片
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            ll_point.addView(imageViews[i], linearParams);
        }
        //只有一张时隐藏小圆点
        if (bannerList.size() == 1) {
            ll_point.setVisibility(View.GONE);
            //单张大图时让viewpager不滑动
            viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the touch before the pager handles it, which is what
                    // blocks swiping.
                    return true;
                }
            });
        } else {
            //多张大图时让viewpager可以滑动
            ll_point.setVisibility(View.VISIBLE);
            viewPager_pic.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the gesture to the pager, so swiping works.
                    return false;
                }
            });
        }

        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(context, bannerList, 0);
        viewPager_pic.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Captured as final for the listener, which maps every position onto the dots with % size.
        final int size = bannerList.size();
        viewPager_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //取余后的索引，得到新的page的索引
                imageViews[currentIndex % size]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);

                // With 3 pictures, moving from position 18 to 19 clears dot 0 and highlights dot
                // 1.
                imageViews[position % size]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
                // Stores the raw position so the next change clears the right dot.
                currentIndex = (position);
            }
        });
        // Starts on a multiple of the picture count, so position % size is 0 and matches the dot
        // already highlighted. Three pictures give 20 - 2 = 18; four or five give 20; one gives
        // 20.
        currentIndex = 20 - 20 % size;
        // currentIndex is set before the jump, so if the pager reports this selection, the
        // listener clears and highlights the same dot 0.
        viewPager_pic.setCurrentItem(currentIndex);
    }


}
