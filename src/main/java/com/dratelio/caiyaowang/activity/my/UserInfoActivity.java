/*
 * Shows and edits the signed-in user's profile: avatar, username, nickname, identity type and
 * birthday. onCreate builds the views and calls loadUserData, which fetches the profile through
 * HttpManager and fills the views. A single onClick dispatcher then routes taps from the layout
 * rows and from the popup windows to the avatar picker, the nickname screen, the identity upload
 * or the date picker. An avatar change goes through TakePictureManager, is shrunk by decodeFile
 * and ImageCompressUtil, and is uploaded by postFile with OkHttp; on success the profile is
 * reloaded. All requests share one progress dialog, whose text is set per request and which the
 * response handlers dismiss.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.model.UserInfoBean;
import com.dratelio.caiyaowang.model.UserUploadBean;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.ImageCompressUtil;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.utils.TakePictureManager;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.dratelio.caiyaowang.widget.RoundImageView;
import com.dratelio.caiyaowang.widget.datepicker.DatePickerDialog;
import com.dratelio.caiyaowang.widget.datepicker.DateUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView image_user;
    private RelativeLayout rel_image;
    /**
     * Created in initView with this activity; onActivityResult and onRequestPermissionsResult
     * forward their results to it so its picture callbacks can fire.
     */
    private TakePictureManager takePictureManager;
    private TextView btnCamera;
    private TextView btnAlbum;
    private TextView btnCancel;
    /**
     * Holds the popup shown last, either the photo-source sheet or the identity sheet; the dismiss
     * calls in onClick close whichever one is stored here.
     */
    private PopupWindow popWindow;
    private TranslateAnimation animation;
    private TextView userinfo_name;
    /**
     * Shared by the profile load, the avatar uploads and the identity and birthday requests;
     * loadUserData and postFile change its message before use.
     */
    private MyProcessDialog myProcessDialog;
    private BaseApplication application;
    private RelativeLayout rel_nickname;
    private TextView nickname;
    private RelativeLayout rel_selection;
    private TextView identity;
    /**
     * The identity code last confirmed by the server (0 to 4, as mapped in loadUserData);
     * uploadInfo compares against it to skip selections that change nothing.
     */
    private int identity_id;
    private MyTitleLayout mytitle;
    private RelativeLayout rel_birthday;
    /**
     * Birthday in yyyy-MM-dd form, used to preset the date picker. It starts at 1990-01-01 and is
     * replaced on each pick, but the loaded profile does not set it.
     */
    private String selectDate = "1990-01-01";
    private TextView birthday;
    private Dialog dateDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        initView();
        loadUserData();
        // loadUserData only sets the dialog's text; the dialog is shown here and dismissed by the
        // load listener.
        myProcessDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        application = (BaseApplication) getApplication();
        mytitle = (MyTitleLayout) findViewById(R.id.mytitle);
        mytitle.setTitle("个人信息");
        rel_image = (RelativeLayout) findViewById(R.id.rel_image);
        image_user = (RoundImageView) findViewById(R.id.image_user);
        takePictureManager = new TakePictureManager(this);
        myProcessDialog = new MyProcessDialog(this);
        userinfo_name = (TextView) findViewById(R.id.userinfo_name);
        rel_nickname = (RelativeLayout) findViewById(R.id.rel_nickname);
        rel_selection = (RelativeLayout) findViewById(R.id.rel_selection);
        nickname = (TextView) findViewById(R.id.nickname);
        identity = (TextView) findViewById(R.id.identity);
        birthday = (TextView) findViewById(R.id.birthday);
        rel_birthday = (RelativeLayout) findViewById(R.id.rel_birthday);
        rel_image.setOnClickListener(this);
        rel_nickname.setOnClickListener(this);
        rel_selection.setOnClickListener(this);
        rel_birthday.setOnClickListener(this);

        Calendar.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_image:
                //调用相机相册并设置回调
                showPopwindow();
                Lighton();

                break;
            case R.id.rel_nickname:
                Intent intent = new Intent(UserInfoActivity.this, NickNameActivity.class);
                // Started with request code 2, but onActivityResult picks out the nickname by
                // result code 2.
                startActivityForResult(intent,2);
                break;
            case R.id.rel_birthday:
                // The picker opens on selectDate, meaning the date last picked in this session or
                // 1990-01-01.
                showDateDialog(DateUtil.getDateForString(selectDate));
                break;
            case R.id.rel_selection:
                // Each tap creates a new identity sheet and stores it in popWindow; unlike
                // showPopwindow, this sets no dimming, focus or dismiss listener.
                popWindow = new PopupWindow(View.inflate(this, R.layout.popwindow_identity, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_camera_pop_camera:
                takePictureManager.startTakeWayByCarema();
                takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                    private File file;

                    @Override
                    public void successful(boolean isTailor, File pictureFile, Uri uri) {
                        myProcessDialog.show();

                        if (uri != null) {
                            try {
                                // decodeFile shrinks the photo to about 600 px on its longest
                                // side, and compressImage then writes the file that is uploaded.
                                // On IOException the dialog is closed and nothing is sent.
                                file = ImageCompressUtil.compressImage(decodeFile(pictureFile), pictureFile.getPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                                myProcessDialog.dismiss();
                                return;
                            }
                            ImageCompressUtil.getimage(pictureFile.getPath());

                            Map<String,String> params = new HashMap<String,String>();

                            // The token is the only extra form field; postFile adds it next to the
                            // image part.
                            params.put("token",application.getToken());
                            String url = "http://api.shop.example:81/api/photoupdate";
                            postFile(file, params, url, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.i("TAG",e.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myProcessDialog.dismiss();
                                            Toast.makeText(application.getApplicationContext(),"上传失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    final String body;
                                    try {
                                        // The body is read on OkHttp's background thread and the
                                        // response is closed in finally, so only the string passes
                                        // to the UI thread; a non-2xx status yields null.
                                        body = response.isSuccessful() ? response.body().string() : null;
                                    } finally {
                                        response.close();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (body != null){
                                                try {
                                                    String string = body;
                                                    Gson gson = new Gson();
                                                    UserUploadBean userUploadBean = gson.fromJson(string, UserUploadBean.class);
                                                    String msg = userUploadBean.getMsg();
                                                    int code = userUploadBean.getCode();
                                                    // On code 200 the profile is reloaded so the new
                                                    // avatar URL comes from the server; both branches
                                                    // show the server's msg.
                                                    if(code==200){
                                                        Toast.makeText(application.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                                                        loadUserData();
                                                    }
                                                    else {
                                                        Toast.makeText(application.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                                                    }
                                                    myProcessDialog.dismiss();

                                                } catch (JsonSyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                // A null body means the HTTP status was not
                                                // successful; the dialog is closed with no message.
                                                myProcessDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                    @Override
                    public void failed(int requestCode, List<String> cancelPermissions) {
                    }
                });
                // Dismissing the photo sheet runs its dismiss listener, which restores full window
                // opacity.
                popWindow.dismiss();
                break;

            case R.id.btn_pop_cancel:
                popWindow.dismiss();
                break;
            case R.id.yao_shop:
                // The label changes right away, while identity_id changes only after the server
                // confirms with code 200.
                uploadInfo("1");
                identity.setText("药店");
                break;
            case R.id.yao_hospital:
                uploadInfo("2");
                identity.setText("医院");
                break;
            case R.id.yao_batch:
                uploadInfo("3");
                identity.setText("药批");
                break;
            case R.id.yao_factory:
                uploadInfo("4");
                identity.setText("药厂");
                break;

            case R.id.btn_camera_pop_album:
                takePictureManager.startTakeWayByAlbum();
                takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                    private File file;

                    @Override
                    public void successful(boolean isTailor, File pictureFile, Uri uri) {
                        // The album path does not show the progress dialog itself. It uploads the
                        // file produced by ImageCompressUtil.getimage, and the bitmap from
                        // decodeFile is not used.
                        if (uri != null) {
                            try {
                                decodeFile(pictureFile);
                                file = ImageCompressUtil.getimage(pictureFile.getPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("token",application.getToken());
                            String url = "http://api.shop.example:81/api/photoupdate";
                            postFile(file, params, url, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("chai", e.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(application.getApplicationContext(),"上传失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call,final Response response) throws IOException {
                                    final String body;
                                    try {
                                        body = response.isSuccessful() ? response.body().string() : null;
                                    } finally {
                                        response.close();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (body != null){
                                                try {
                                                    String string = body;
                                                    Gson gson = new Gson();
                                                    UserUploadBean userUploadBean = gson.fromJson(string, UserUploadBean.class);
                                                    String msg = userUploadBean.getMsg();
                                                    int code = userUploadBean.getCode();
                                                    if(code==200){
                                                        Toast.makeText(application.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                                                        loadUserData();
                                                    }
                                                    myProcessDialog.dismiss();

                                                } catch (JsonSyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }
                    @Override
                    public void failed(int requestCode, List<String> cancelPermissions) {
                    }
                });
                popWindow.dismiss();
                break;
            case R.id.text_camera_pop_cancel:
                popWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the photo-source sheet at full screen width, anchors it to the bottom of the content
     * root and dims the window to 0.4 alpha. The dismiss listener brings alpha back to 1, so
     * tapping outside, cancel, camera or album all undo the dimming.
     */
    public void showPopwindow() {
        //获取内容根布局
        View contentView = ((ViewGroup) (findViewById(android.R.id.content))).getChildAt(0);
        //使用layoutinflater加载布局
        View view = View.inflate(UserInfoActivity.this, R.layout.popwindow, null);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        //设置宽高
        popWindow = new PopupWindow(view, widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        //设置popwindow弹出窗体动画效果
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置popwindow 获取焦点
        popWindow.setFocusable(true);
        //设置弹出窗体可点击
        popWindow.setOutsideTouchable(true);
        //设置popwindow消失是恢复其原始效果
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 使背景恢复原样
                changeWindowAlfa(1f);
                Lightoff();
            }
        });

        //通过view来获取到布局文件里面的控件
        btnCamera = (TextView) view.findViewById(R.id.btn_camera_pop_camera);
        btnAlbum = (TextView) view.findViewById(R.id.btn_camera_pop_album);
        btnCancel = (TextView) view.findViewById(R.id.text_camera_pop_cancel);
        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        //给popwindow 添加颜色
        //点击popwindow外消失
        popWindow.setBackgroundDrawable(dw);

        //设置popwindow在布局中的位置
        popWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        Lighton();

    }

    /**
     * Sets the alpha of the whole activity window; 1 is fully opaque, and lower values make it
     * translucent while a popup is up.
     */
    void changeWindowAlfa(float alfa) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alfa;
        getWindow().setAttributes(params);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keyed on the result code, not the request code: any returning activity that sets result
        // code 2 with a name extra updates the nickname label.
        if (resultCode == 2) {
            String name = data.getStringExtra("name");
            nickname.setText(name);
        }
        // Every result is also forwarded so TakePictureManager can handle camera and album
        // returns.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so TakePictureManager can react to the answers for permission requests it
        // started.
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /*****************
     * 网络请求
     *******************************/
    public void postFile(File file, Map<String, String> params, String url, okhttp3.Callback callback) {
        myProcessDialog.setMsg("正在上传");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        builder.addFormDataPart("head", file.getName(), body);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder()
                .url(HttpManager.resolve(url))
                .post(builder.build())
                .build();

        // A new client with a 15 s read timeout is built for each upload. enqueue runs the call
        // asynchronously and invokes the callback on a background thread, which is why the callers
        // use runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        //以下是对okhttp进行配置。
        OkHttpClient client2 = client.newBuilder().readTimeout(15000, TimeUnit.MILLISECONDS).build();
        Call call = client2.newCall(request);
        call.enqueue(callback);

    }


    //加载用户信息
    public void loadUserData() {

        // Only sets the dialog text, since callers show the dialog; this listener dismisses it
        // whether or not the load succeeded.
        myProcessDialog.setMsg("正在加载");
        final List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("token", application.getToken()));
        String url = "http://api.shop.example:81/api/msglist";

        HttpManager.getInstance().get(parameterList, url, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    Gson gson = new Gson();
                    // Gson maps the body onto UserInfoBean; a code other than 200 leaves every
                    // view as it was.
                    UserInfoBean userInfoBean = gson.fromJson(result, UserInfoBean.class);
                    int code = userInfoBean.getCode();
                    if (code == 200) {

                        UserInfoBean.DataBean dataBean = userInfoBean.getData();
                        userinfo_name.setText(dataBean.getUsername());
                        String headerIcon = userInfoBean.getData().getPhoto();
                        // The photo field is a server path appended to a fixed host. Picasso shows
                        // the zanwu image while loading and again if the load fails.
                        String s = "http://203.0.113.23:81" + headerIcon;
                        Picasso.with(UserInfoActivity.this).load(s).error(R.mipmap.zanwu)
                                .placeholder(R.mipmap.zanwu).into(image_user);
                        nickname.setText(userInfoBean.getData().getNickname());

                        // The birthday is written only when present, so a null keeps the previous
                        // text.
                        if (userInfoBean.getData().getBirthday() != null){
                            birthday.setText(userInfoBean.getData().getBirthday().toString());
                        }

                        // Stored so uploadInfo can skip re-sending the current identity; codes
                        // outside 0 to 4 leave the label unchanged.
                        identity_id = userInfoBean.getData().getIdentity_id();

                        switch (identity_id) {
                            case 0:
                                identity.setText("请选择");
                                break;
                            case 1:
                                identity.setText("药店");
                                break;
                            case 2:
                                identity.setText("医院");
                                break;
                            case 3:
                                identity.setText("药批");
                                break;
                            case 4:
                                identity.setText("药厂");
                                break;
                        }
                    }
                }
                myProcessDialog.dismiss();
            }
        });

    }

    public void uploadInfo(final String identityId) {
        // The comparison is done on strings: identity_id 3 becomes "3", so picking the current
        // identity sends nothing and never shows the dialog.
        if (!((identity_id + "").equals(identityId))){
            myProcessDialog.show();
            final List<Parameter> parameterList = new ArrayList<>();

            parameterList.add(new Parameter("token", application.getToken()));
            parameterList.add(new Parameter("identity", identityId));

            String url = "http://api.shop.example:81/api/identity";
            HttpManager.getInstance().post(parameterList, url, 0
                    , new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String result, Exception error) {
                            if (!StringUtil.isEmpty(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 200) {
                                        // identity_id is updated only on code 200, so a rejected
                                        // change can be picked again; the label set in onClick is
                                        // not reverted.
                                        identity_id = Integer.parseInt(identityId);
                                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            myProcessDialog.dismiss();
                        }
                    });
        }
    }
    /**
     * Dims the window to 0.4 alpha for the photo sheet; Lightoff and changeWindowAlfa(1f) both
     * restore it to 1, and the sheet's dismiss listener calls both.
     */
    public void Lighton(){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
    }
    public  void Lightoff() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }
    private void showDateDialog(List<Integer> dateList) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Zero-pads month and day below 10; for example, {1995, 3, 7} becomes
                // "1995-03-07", the same form as the initial 1990-01-01.
                selectDate = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1]) + "-" + (date[2] > 9 ? date[2] : "0" + date[2]);
                birthday.setText(selectDate);
                // The uid string from the application is parsed to an int and sent, instead of the
                // token the other requests use; a non-numeric uid throws NumberFormatException
                // here.
                int position = Integer.parseInt(application.getUid());
                uploadBirthday(position,selectDate);
            }
            @Override
            public void onCancel() {}
        }).setSelectYear(dateList.get(0) - 1)
                .setSelectMonth(dateList.get(1) - 1)
                .setSelectDay(dateList.get(2) - 1);
        //设置日历的最大范围
        builder.setMaxYear(DateUtil.getYear());
        // The picker's upper bound is today. The month and day limits come from indices 1 and 2 of
        // the parsed list for today's date, alongside the year limit set just above.
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();
    }

    /**
     * Sends uid and birthday as a GET through HttpManager. Only code 200 shows a toast; other
     * codes and parse errors just close the dialog.
     */
    public void uploadBirthday(int uid,String birthday) {

            myProcessDialog.show();
            final List<Parameter> parameterList = new ArrayList<>();

            parameterList.add(new Parameter("uid", uid));
            parameterList.add(new Parameter("birthday", birthday));

        String url = "http://api.shop.example:81/api/save_birthday";
        HttpManager.getInstance().get(parameterList, url, 0
                , new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception error) {
                        if (!StringUtil.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                jsonObject.getString("msg");
                                if (code == 200) {
                                    Toast.makeText(getApplicationContext(), "出生日期上传成功", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        myProcessDialog.dismiss();
                    }
                });
    }

    /**
     * Target in pixels for the longest side, used by decodeFile when choosing its power-of-two
     * scale.
     */
    private static final int IMAGE_SIZE = 600;  //选定压缩后的图片大小

    /**
     * 得到压缩后的bitmap图片
     *
     * @param file
     * @return
     * @throws IOException
     */
    public static Bitmap decodeFile(File file) throws IOException {
        // A null file returns a null bitmap instead of throwing.
        if (file == null) {
            return null;
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated; the file is
        // then opened again for the real decode.
        o.inJustDecodeBounds = true;

        FileInputStream fis = new FileInputStream(file);
        BitmapFactory.decodeStream(fis, null, o);
        fis.close();

        // Find the correct scale value. It should be the power of 2.
        final int REQUIRED_SIZE = IMAGE_SIZE;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Scale is 2 raised to the rounded log2 of the longest side over 600. For example, 2400 px
        // gives 600/2400 = 0.25, exponent 2, scale 4 and a 600 px result; 1000 px gives 0.6,
        // exponent 0.74 rounded to 1, scale 2 and 500 px. When both sides are at most 600, the
        // image is decoded at full size.
        if (width_tmp > REQUIRED_SIZE || height_tmp > REQUIRED_SIZE) {
            //计算图片的压缩比例
            scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_SIZE
                    / (double) Math.max(width_tmp, height_tmp)) / Math.log(0.5)));
        }

        //压缩得到图片bitmap
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize here is always a power of two, and BitmapFactory subsamples by exactly that
        // factor.
        o2.inSampleSize = scale;
        fis = new FileInputStream(file);
        Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
        fis.close();


        return b;
    }

}
