/*
 * Lets the user fill one of three image slots from the camera or the photo album and upload the
 * cropped picture as a multipart form. Tapping a slot stores its type code in onclicktype and
 * opens a bottom popup. The popup's buttons come back through the same onClick, which passes the
 * matching ImageView to takePhoto or takelbum. Those register a callback on TakePictureManager,
 * which needs the activity and permission results forwarded to it. When a file comes back, it is
 * shown with Picasso and sent by UploadFile with the token, type and order id, and the reply's msg
 * is toasted on the UI thread.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.utils.TakePictureManager;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FactoryComeraActivity extends AppCompatActivity implements View.OnClickListener {

    private MyTitleLayout my_title;
    private TextView btnCamera;
    private TextView btnAlbum;
    private TextView btnCancel;
    /**
     * Replaced by a new PopupWindow on every showPopwindow call. takePhoto and takelbum dismiss
     * it, so they must only be reached from the popup's buttons.
     */
    private PopupWindow popWindow;
    private Activity context;
    private TakePictureManager takePictureManager;
    private ImageView image_bill;
    private ImageView image_invoice;
    private ImageView image_drug;
    /**
     * Order id taken from the starting intent's "id" extra and sent as the "oid" form field.
     */
    private String id;
    /**
     * Rebuilt from scratch at the start of every UploadFile call, so parts from an earlier upload
     * are not carried over.
     */
    private MultipartBody.Builder requestBody;
    //1是【image_invoice】2是【image_bill】3是【image_drug】
    private int onclicktype;

    private BaseApplication application;
    private MyProcessDialog myProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before onClick(), because the listeners are attached to views that
        // initView finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_comera);
        initView();
        onClick();
        getLastIntent();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }

    private void onClick() {
        image_bill.setOnClickListener(this);
        image_invoice.setOnClickListener(this);
        image_drug.setOnClickListener(this);
    }

    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("上传图片");
        image_bill = (ImageView) findViewById(R.id.image_bill);
        image_invoice = (ImageView) findViewById(R.id.image_invoice);
        image_drug = (ImageView) findViewById(R.id.image_drug);

        takePictureManager = new TakePictureManager(this);
        context = this;
        // Supplies the token that each upload sends.
        application = (BaseApplication) BaseApplication.getInstance();
        //对话框
        myProcessDialog = new MyProcessDialog(context);

    }

    @Override
    public void onClick(View v) {
        // Handles both the three slot images and the three popup buttons, since showPopwindow
        // registers this activity as the buttons' listener too.
        switch (v.getId()) {
            case R.id.image_bill:
                onclicktype = 2;
                showPopwindow();
                break;
            case R.id.image_invoice:
                onclicktype = 1;
                showPopwindow();
                break;
            case R.id.image_drug:
                // The popup is shown before onclicktype is set to 3, but the value is in place
                // before any popup button can be tapped.
                showPopwindow();
                onclicktype = 3;
                break;
            case R.id.btn_camera_pop_camera:
                // Any value other than 1 or 2 falls to image_drug, including 3 and the initial 0
                // before any slot was tapped.
                if (onclicktype ==2) {
                    takePhoto(image_bill);
                } else if (onclicktype == 1) {
                    takePhoto(image_invoice);
                } else {
                    takePhoto(image_drug);
                }
                break;
            case R.id.btn_camera_pop_album:
                if (onclicktype ==2) {
                    takelbum(image_bill);
                } else if (onclicktype == 1) {
                    takelbum(image_invoice);
                } else {
                    takelbum(image_drug);
                }
                break;
            case R.id.text_camera_pop_cancel:
                popWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void showPopwindow() {
        // The first child of the content frame serves as the anchor view for showAtLocation.
        View contentView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        View view = View.inflate(this, R.layout.popwindow, null);
        btnCamera = (TextView) view.findViewById(R.id.btn_camera_pop_camera);
        btnAlbum = (TextView) view.findViewById(R.id.btn_camera_pop_album);
        btnCancel = (TextView) view.findViewById(R.id.text_camera_pop_cancel);
        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The popup spans the full screen width and wraps its content's height.
        popWindow = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        popWindow.setFocusable(true);//设置后，点击Window之外dismiss
        popWindow.setOutsideTouchable(true);//点击Window之外的位置会响应事件
        // Restores full window opacity when the popup closes, undoing the 0.4 dimming that Lighton
        // applies when it opens.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlfa(1f);
                Lightoff();
            }
        });
        ColorDrawable dw = new ColorDrawable(0x30000000);//设置透明色
        popWindow.setBackgroundDrawable(dw);

        popWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity while the popup is visible. The dismiss listener above brings the
        // alpha back to 1.
        Lighton();
    }

    /**
     * Works on context's window, which is this activity's window because initView sets context to
     * this.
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

    private void changeWindowAlfa(float alfa) {

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alfa;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so TakePictureManager can finish a camera, album or crop result and fire the
        // registered callback.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so TakePictureManager can react to the outcome of its permission request.
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The view is final so the anonymous callback can load the result into the slot the user
     * tapped.
     */
    public void takePhoto(final ImageView view) {
        takePictureManager.startTakeWayByCarema();
        //设置裁剪比例
        takePictureManager.setTailor(3, 3, 400, 400);
        popWindow.dismiss();
        takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
            @Override
            public void successful(boolean isSuccessful, File outFile, Uri imageFilePath) {
                // A null file means no picture came back, so nothing is displayed or uploaded.
                if (outFile != null) {
                    Picasso.with(context).load(outFile).placeholder(R.mipmap.zanwu).error(R.mipmap.zanwu).into(view);
                    Map<String, String> map = new HashMap<>();
                    map.put("token", application.getToken());
                    // onclicktype is read when the callback runs, so it reflects the slot chosen
                    // most recently.
                    map.put("type", "" + onclicktype);
                    map.put("oid", id);
                    String uploadUrl = "http://api.shop.example:81/api/business_delivery_photo";
                    // OkHttp calls back on a background thread, so every toast and dialog call
                    // below is wrapped in runOnUiThread.
                    UploadFile(outFile, map, uploadUrl, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                    myProcessDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final okhttp3.Response response) {
                            if (response.isSuccessful()) {
                                String body = null;
                                try {
                                    // The body is read off the UI thread. If reading fails, s
                                    // stays null and parsing it below throws into the catch.
                                    body = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                final String s = body;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            // The server's msg is toasted whatever the code value
                                            // is. A missing key or malformed JSON shows the
                                            // failure toast instead.
                                            String msg = jsonObject.getString("msg");
                                            int code = jsonObject.getInt("code");
                                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show(); // 上传成功 or the refusal
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs after both the success and the parse-failure paths.
                                        myProcessDialog.dismiss();
                                    }
                                });
                            } else {
                                // Closing the body releases the connection when the HTTP status is
                                // not a success.
                                response.body().close();
                            }
                        }
                    });
                }
            }

            @Override
            public void failed(int errorCode, List<String> deniedPermissions) {

            }
        });
    }


    /**
     * Same flow as takePhoto but opens the album. It also shows the progress dialog before the
     * upload starts.
     */
    public void takelbum(final ImageView view) {
        takePictureManager.startTakeWayByAlbum();
        //设置裁剪比例
        takePictureManager.setTailor(3, 3, 400, 400);
        popWindow.dismiss();

        takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
            @Override
            public void successful(boolean isSuccessful, File outFile, Uri imageFilePath) {
                if (outFile != null) {
                    Picasso.with(context).load(outFile).placeholder(R.mipmap.zanwu).error(R.mipmap.zanwu).into(view);
                    myProcessDialog.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("token", application.getToken());
                    map.put("type", "" + onclicktype);
                    map.put("oid", id);
                    String uploadUrl = "http://api.shop.example:81/api/business_delivery_photo";

                    UploadFile(outFile, map, uploadUrl, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                    myProcessDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final okhttp3.Response response) {
                            if (response.isSuccessful()) {
                                String body = null;
                                try {
                                    body = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                final String s = body;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            String msg = jsonObject.getString("msg");
                                            int code = jsonObject.getInt("code");
                                            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show(); // 上传成功 or the refusal
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                        }
                                        myProcessDialog.dismiss();
                                    }
                                });

                            } else {
                                // The body is closed and the dialog is dismissed on the UI thread,
                                // so the spinner does not stay up after a non-success status.
                                response.body().close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        myProcessDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void failed(int errorCode, List<String> deniedPermissions) {

            }
        });

    }

    /**
     * 上传图片
     *
     * @param file     图片文件
     * @param paramMap 接口所需其他字段参数
     * @param url      接口地址
     * @param callback 回调函数
     */

    public void UploadFile(File file, Map<String, String> paramMap, String url, okhttp3.Callback callback) {
        // The picture goes under the form field "photo" with the file's own name. The map entries
        // follow as plain text fields.
        requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (file != null) {
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            String filename = file.getName();//获取文件名
            requestBody.addFormDataPart("photo", filename, body);

        }
        if (paramMap != null) {
            for (Map.Entry<String, String> en : paramMap.entrySet()) {
                String key = String.valueOf(en.getKey());
                // String.valueOf turns a null value into the text "null". For example, if the
                // starting intent had no "id" extra, oid is sent as "null".
                String value = String.valueOf(en.getValue());
                requestBody.addFormDataPart(key, value);
            }
        }

        //创建一个requst
        Request request = new Request.Builder().url(HttpManager.resolve(url)).post(requestBody.build()).build();
        //创建一个Call
        final Call call = new OkHttpClient()
                .newBuilder()
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .build().newCall(request);
        //执行请求
        call.enqueue(callback);
    }
}
