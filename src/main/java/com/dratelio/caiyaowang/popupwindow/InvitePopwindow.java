/*
 * Shows the user's invite code and invite link in a popup, with a QR code for the link. The
 * constructor starts the link request, builds the code from the login type and uid, then wires
 * listeners and window settings. When the request succeeds, its callback fills both texts and the
 * QR bitmap. Copy puts the link and the code on the clipboard, a long press on the QR saves it to
 * storage and the gallery, and scan checks camera permission before starting the capture activity
 * for a result.
 */
package com.dratelio.caiyaowang.popupwindow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.scan.activity.CaptureActivity;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitePopwindow extends PopupWindow {
    private Activity context;//声明一个宿主Activity的对象
    private View mPopView;
    private ImageView img_close;
    private TextView tv_inviter, tv_link;
    private Button btn_copy, btn_scan;
    private ImageView img_QRcode;
    /**
     * Built in loadData by adding a one-letter prefix to the uid, and shown by the request
     * callback.
     */
    private String invitier_code;
    /**
     * Stays null until the link request succeeds; the long-press handler checks for this before
     * saving.
     */
    private Bitmap image2;
    private BaseApplication application;

    public InvitePopwindow(Activity context) {
        super(context);
        this.context = context;
        application = (BaseApplication) BaseApplication.getInstance();
        init();
        checkUpdate();
        loadData();
        bindClick();
        setPopupWindow();
    }

    private void loadData() {
        String loginType = application.getLoginType();
        String uid = application.getUid();
        // Login type "0" gets the "D" prefix and any other type gets "C", so uid "42" gives "D42"
        // or "C42".
        if (loginType.equals("0")) {
            invitier_code = "D" + uid;
        } else {
            invitier_code = "C" + uid;
        }
    }

    private void init() {
        mPopView = LayoutInflater.from(context).inflate(R.layout.item_inviter_popwindow, null);
        img_close = (ImageView) mPopView.findViewById(R.id.img_close);
        tv_inviter = (TextView) mPopView.findViewById(R.id.tv_inviter);
        tv_link = (TextView) mPopView.findViewById(R.id.tv_link);
        btn_copy = (Button) mPopView.findViewById(R.id.btn_copy);

        img_QRcode = (ImageView) mPopView.findViewById(R.id.img_QRcode);
        btn_scan = (Button) mPopView.findViewById(R.id.btn_scan);
    }

    //点击事件
    private void bindClick() {
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用旧版的android.text.ClipboardManager
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                //将文本内容放到系统剪贴板里。
                cmb.setText(tv_link.getText().toString() + "\n\n" + tv_inviter.getText().toString());
                // The popup closes after copying, so the user can paste the text elsewhere.
                Toast.makeText(context.getApplicationContext(), "复制成功,可分享", Toast.LENGTH_LONG).show();
                dismiss();
            }
        });
        img_QRcode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //二维码尚未生成时不保存
                if (image2 != null) {
                    saveImageToGallery(context, image2);
                }
                // Returning false leaves the long press marked as not handled.
                return false;
            }
        });
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQrCode();
            }
        });
    }

    private void setPopupWindow() {
        //设置PopupWindow的View
        this.setContentView(mPopView);
        //设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopupWindow弹出窗体可获得焦点
        this.setFocusable(true);
        //设置PopupWindow外侧可点击
        this.setOutsideTouchable(true);
        //设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mPopView监听触摸事件
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = mPopView.findViewById(R.id.rl_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Closes only on finger lift above rl_popup's top; every touch on the root
                    // view is consumed either way.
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
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    //获取邀请链接并生成二维码
    public void checkUpdate() {
        application = (BaseApplication) BaseApplication.getInstance();
        HttpManager manager = HttpManager.getInstance();
        List<Parameter> parameterList = new ArrayList<Parameter>();
        parameterList.add(new Parameter("type", 1));
        manager.get(parameterList, "http://api.pharmacy.example:81/api/get_v_msg", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                try {
                    // An empty response, a non-200 code and a parse error all leave the texts and
                    // QR empty without any message. The scan and close buttons still work.
                    if (StringUtil.isNotEmpty(resultJson, true)) {
                        JSONObject object = new JSONObject(resultJson);
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            String a_url = data.getString("a_url");
                            // a_url is relative, so the site host is prepended and backslashes are
                            // removed before the link is shown and encoded.
                            String a_user = "http://www.pharmacy.example" + a_url;
                            a_user = a_user.replace("\\", "");
                            tv_inviter.setText("邀请码：" + invitier_code);
                            tv_link.setText("链接：" + a_user);
                            //根据生成链接做二维码
                            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_qr_code);
                            // Encodes the full link into a 200 by 200 QR bitmap, with the app icon
                            // passed as the logo; the bitmap is kept for saving.
                            image2 = CodeUtils.createImage(a_user, 200, 200, b);
                            img_QRcode.setImageBitmap(image2);
                        }
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    //保存二维码图片到本地相册
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        //此java.io.File为保存路径以及名字
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            // mkdir creates only this one folder under the external storage root. If it fails,
            // opening the stream below throws and the method returns.
            appDir.mkdir();
        }
        // The current time in milliseconds names the file, so each save writes a new JPEG rather
        // than overwriting an earlier one.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the stream is closed only when the write
            // succeeds.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failed write ends the method silently, with no toast and no gallery insert.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 其次把文件插入到系统图库
        try {
            // insertImage adds a copy of the file to the system gallery. If it fails, the failure
            // is only logged and the scan broadcast and success toast still follow.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        String path = file.getAbsolutePath();
        // Asks the media scanner to index the saved file so it appears in gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        Toast.makeText(context.getApplicationContext(), "保存二维码成功", Toast.LENGTH_LONG).show();
    }

    //扫描二维码
    private void startQrCode() {
        // 申请相机权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request result is delivered to the host activity. Scanning is not started on
            // this tap, so the user must tap again once permission is granted.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, 11003);
            return;
        }
        // 二维码扫码
        Intent intent = new Intent(context, CaptureActivity.class);
        // Launched from the host activity, so the scan result comes back through that activity's
        // onActivityResult with this request code, not through the popup.
        context.startActivityForResult(intent, 11002);
    }
}
