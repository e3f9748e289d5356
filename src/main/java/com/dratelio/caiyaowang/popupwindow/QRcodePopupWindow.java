/*
 * Asks the server to build a QR code for one order and shows it as an image in a full-width popup.
 * Callers register the long-press callback with setOnItemClickListener and then call setData(oid,
 * from). setData starts loadData, which shows a progress dialog and posts the token, oid, type 1
 * and from. On code 200 it builds a lookup URL from the returned url and params and renders it as
 * a 200 by 200 QR bitmap with the app's logo icon. Any non-200 code or parse failure toasts and
 * dismisses. Like the other popups, dismissal and outside-panel taps restore the activity window's
 * alpha to 1.0.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QRcodePopupWindow extends PopupWindow {
    private Activity context;

    private BaseApplication application;
    private View mPopView;
    private ImageView img_close;
    private ImageView imgView;
    private MyProcessDialog dialog;
    private OnItemClickListener mOnItemClickListener;
    /**
     * A single callback, fired when the QR image is long-pressed.
     */
    public interface OnItemClickListener{
        void onLongClick();
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public QRcodePopupWindow(Activity context) {
        super(context);
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        dialog = new MyProcessDialog(context);
        init();
        bindClick();
        setPopupWindow();
    }

    /**
     * oid and from are supplied by setData; result keeps the last URL encoded into the QR image.
     */
    private int oid;
    private int from;
    private String result;

    /**
     * Stores the values and starts the request at once, so each call issues a new request and
     * redraws the image when it succeeds.
     */
    public void setData(int oid, int from) {
        this.oid = oid;
        this.from = from;
        loadData();
    }

    private void init() {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_qr_code, null);
        img_close = (ImageView) mPopView.findViewById(R.id.img_close);
        imgView = (ImageView) mPopView.findViewById(R.id.imgView);
    }

    private void bindClick() {
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imgView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false reports the long press as not consumed by the image view.
                mOnItemClickListener.onLongClick();
                return false;
            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        mPopView.setOnTouchListener(new View.OnTouchListener() {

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
        //popupWindow消失屏幕变为不透明
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    private void loadData() {
        // The progress dialog is hidden at the end of the callback in every branch, including an
        // empty response.
        dialog.show();
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", application.getToken()));
        params.add(new Parameter("oid", oid));
        params.add(new Parameter("type", 1));
        params.add(new Parameter("from", from));
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/code_build", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if (!StringUtil.isEmpty(resultJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject objData = jsonObject.getJSONObject("data");
                            String url = objData.getString("url");
                            JSONObject objParams = objData.getJSONObject("params");
                            // These locals shadow the fields, so the URL uses the ids the server
                            // returned rather than the values passed to setData.
                            int oid = objParams.getInt("oid");
                            int mid = objParams.getInt("mid");
                            int from = objParams.getInt("from");
                            // With a returned url of U, oid 5, mid 7 and from 2, result becomes U
                            // + "/api/code_build_select?oid=5&mid=7&from=2".
                            result = url + "/api/code_build_select?oid=" + oid + "&mid=" + mid + "&from=" + from;
                            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_qr_code);
                            // Encodes result at 200 by 200 pixels and passes icon_qr_code as the
                            // logo bitmap.
                            Bitmap mBitmap = CodeUtils.createImage(result, 200, 200, logoBitmap);
                            imgView.setImageBitmap(mBitmap);
                        } else {
                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            dismiss();
                            // After dismissing, this sets the activity window's alpha to 1.0 here
                            // as well.
                            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                            lp.alpha = 1.0f;
                            context.getWindow().setAttributes(lp);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A malformed or incomplete response shows "数据解析失败" and closes the popup.
                        Toast.makeText(context.getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
                dialog.dismiss();
            }
        });
    }
}
