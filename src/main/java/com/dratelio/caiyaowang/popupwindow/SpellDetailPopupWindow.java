/*
 * Builds a popup that, given an id, posts a request with type 3 for one spell record. It fills in
 * the nickname, the number of places left, the record's image, the user's own head image and a
 * countdown to the end time. The join button hands the record's spellid to the caller's
 * SpellCallBack. The constructor inflates the layout, wires the clicks and configures the window,
 * in that order. loadData may run repeatedly and keeps at most one countdown in leftTimeMap;
 * dismissing the popup cancels that countdown and empties the map.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.interfaces.SpellInterface;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.TextViewTimeCountUtil;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpellDetailPopupWindow extends PopupWindow {
    private View mPopView;
    private Activity context;
    private RelativeLayout rl_popup;
    private TextView tv_spell_name, tv_spell_num, tv_time;
    private LinearLayout ll_spell_num, ll_head;
    private RoundImageView img_spell, img_my;
    private Button btn_spell;
    private ImageView img_close;
	private BaseApplication application;
    /**
     * Filled from the response by loadData and read by the join button; it stays 0 until a 200
     * response has been parsed.
     */
    private int spellid;//我的拼单id
    /**
     * Only tv_time is ever used as a key, so the map holds at most one countdown; keeping it lets
     * a reload or dismissal find and cancel the running one.
     */
    private Map<TextView, TextViewTimeCountUtil> leftTimeMap = new HashMap<>();
    private SpellCallBack spellCallBack;
	private SpellInterface spellInterface;

    public SpellDetailPopupWindow(Activity mContext, SpellCallBack spellcallBack,SpellInterface spellInterface) {
        super(mContext);
        this.context = mContext;
        this.spellCallBack = spellcallBack;
		this.spellInterface = spellInterface;
        // init must run first, because bindClick and setPopupWindow use the views and mPopView it
        // creates.
        init();
        bindClick();
        setPopupWindow();
    }

    /**
     * Nothing changes when the response body is empty or the code is not 200, and a JSONException
     * is only printed, so the views keep whatever they showed before.
     */
    public void loadData(int id) {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("id", id));
        params.add(new Parameter("type", 3));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/order/spelllist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int REQUEST_CODE, String message, Exception error) {
                if (!StringUtil.isEmpty(message)) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        int code = jsonObject.getInt("code");
                        jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            spellid = object.getInt("spellid");//拼单id
                            String nickname = object.getString("nickname");//名称
                            int totalNum = object.getInt("team_num");//人数
                            int curNum = object.getInt("team_num_yes");
                            // For example, team_num 5 and team_num_yes 3 give 2 places left.
                            int count = totalNum - curNum;//剩余人数
                            // e_time is in seconds; multiplying by 1000 gives milliseconds to
                            // compare with System.currentTimeMillis().
                            long end_time = object.getLong("e_time")*1000;//拼单结束时间
                            tv_spell_name.setText("参与" + nickname + "的拼单");
                            tv_spell_num.setText(count + "");
                            // Backslashes are removed from the server path before it is appended
                            // to the fixed host, and the same image serves as placeholder and
                            // error fallback.
                            String photo = "http://api.shop.example:81" + object.getString("photo").replace("\\", "");
                            Picasso.with(context).load(photo).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(img_spell);
                            // The user's own head image comes from the application object rather
                            // than the response; here the backslashes are stripped from the joined
                            // URL.
                            String head_photo = ("http://api.shop.example:81" + application.getHead()).replace("\\", "");
                            Picasso.with(context).load(head_photo).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(img_my);


                            // Cancelling the previous countdown before creating a new one keeps a
                            // repeated loadData from leaving an earlier timer attached to tv_time.
                            TextViewTimeCountUtil timeCount = leftTimeMap.get(tv_time);
                            if (timeCount != null) {
                                timeCount.cancel();
                            }
                            // Remaining time is end minus now in milliseconds, stepped every 1000
                            // ms; an end 90,000 ms away starts the timer at 90,000. The spellid
                            // and spellInterface are handed to the timer as well.
                            timeCount = new TextViewTimeCountUtil(end_time - System.currentTimeMillis(), 1000,
                                    tv_time, spellid,spellInterface);
                            timeCount.start();
                            leftTimeMap.put(tv_time, timeCount);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface SpellCallBack {
        public void spell(int spellid);
    }

    /**
     * Each cancel is wrapped on its own, so one throwing timer does not stop the rest; the map is
     * emptied afterwards so no cancelled timer is looked up again.
     */
    public void cancelAllTimers() {
        for (Map.Entry<TextView, TextViewTimeCountUtil> entry : leftTimeMap.entrySet()) {
            try {
                entry.getValue().cancel();
            } catch (Exception e) {
            }
        }
        leftTimeMap.clear();
    }


    /**
     * 初始化
     */
    @SuppressLint("InflateParams")
    private void init() {
        this.mPopView = LayoutInflater.from(context).inflate(R.layout.popup_spell_detail, null);
        rl_popup = (RelativeLayout) mPopView.findViewById(R.id.rl_popup);
        tv_spell_name = (TextView) mPopView.findViewById(R.id.tv_spell_name);
        ll_spell_num = (LinearLayout) mPopView.findViewById(R.id.ll_spell_num);
        tv_spell_num = (TextView) mPopView.findViewById(R.id.tv_spell_num);
        tv_time = (TextView) mPopView.findViewById(R.id.tv_time);
        ll_head = (LinearLayout) mPopView.findViewById(R.id.ll_head);
        img_spell = (RoundImageView) mPopView.findViewById(R.id.img_spell);
        img_my = (RoundImageView) mPopView.findViewById(R.id.img_my);
        btn_spell = (Button) mPopView.findViewById(R.id.btn_spell);
        img_close = (ImageView) mPopView.findViewById(R.id.img_close);
        application = (BaseApplication) BaseApplication.getInstance();
    }

    /**
     * 绑定事件
     */
    private void bindClick() {
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Passes whatever spellid the last successful loadData stored, or 0 if none has.
        btn_spell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spellCallBack.spell(spellid);
            }
        });

    }

    private void setPopupWindow() {
        this.setContentView(this.mPopView);// 设置View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高
        this.setFocusable(true);// 设置弹出窗口可
        this.setOutsideTouchable(true);// 设置弹出窗口外部可点击
        this.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置弹出窗口的动画
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // Compares the touch y in the root view with the top offset of rl_popup, so a release
        // above the panel dismisses the popup. Returning true consumes every touch that reaches
        // the root view.
        this.mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        // 当弹出框消失的时候，是屏幕完全恢复明亮
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sets the host activity window's alpha back to fully opaque, then stops the
                // countdowns so none keeps running after the popup is gone.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                //释放内存
                cancelAllTimers();
            }
        });

    }


}
