/*
 * Runs the certificate screen: it collects front and back identity-card photos, two licence
 * photos, optional extra pictures, a legal name and an ID number, and uploads them as one
 * multipart form. onCreate binds both layouts and calls checkimage, which asks the server for an
 * earlier submission and shows either the read-only view layout or the entry layout. Tapping an
 * image slot stores a slot number in Picture_other and opens a camera/album popup; the picture
 * callback later reads that number to decide which preview and which of file1–file4 receive the
 * result. Extra pictures go through MultiImageSelectorActivity and return in onActivityResult as
 * mSelectPath. The upload button validates the input, calls postFile, and on success calls
 * checkimage again.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.ImageRecyAdapter;
import com.dratelio.caiyaowang.adapter.PicRecyAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.common.SystemHelper;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.LoadBean;
import com.dratelio.caiyaowang.model.LoadImageBean;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.multiimage.MultiImageSelectorActivity;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.TakePictureManager;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 证件上传
 */
public class DocumentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "TAG";
    MyTitleLayout Document_title;
    /**
     * 证件管理，修改照片
     */
    private ImageView document_image_fan, document_image_zhengmian, doument_image_Business, document_image_license;
    /**
     * 身份识别页的控件
     */
    private Button upload_btn, pri_btn;
    private Button btn_pri;
    /**
     * 这里的申请：是已经有上传照片的
     * 这里的选择是 没有上传照片的，新申请的
     */
    private ImageView image_business, image_license;
    /**
     * 选择照片方式
     */
    private TextView btnCamera, btnAlbum, btnCancel;
    /**
     * Recreated on each showPopwindow call, so onClick's camera, album and cancel cases act on the
     * most recently shown popup.
     */
    private PopupWindow popWindow;
    /**
     * 拍照获取到图片，是那个申请的图片
     */
    private int Picture_other = 1;
    /**
     * 1代表 身份证正面图，2代表身份证反面图
     */
    private ImageView Document_image1, Document_image2;
    /**
     * 姓名，身份证号码
     */
    private EditText edit_name, edit_num;
    /**
     * Created at the end of onCreate; onClick starts captures through it, and onActivityResult and
     * onRequestPermissionsResult forward their results to it.
     */
    private TakePictureManager takePictureManager;
    /**
     * 第二步中图片
     */
    private ImageView document_image3, document_image4, image_business2, document_image_license2;
    /**
     * Grid in the view layout that checkimage fills with the server URLs of extra pictures.
     */
    private RecyclerView document_image_other2;

    /**
     * 提交
     */
    private File file1, file2, file3, file4, file5;
    /**
     * Initialised in onCreate; the upload passes file1–file4 to postFile as separate arguments.
     */
    private List<File> files;
    /**
     * 申请界面和查看界面
     */
    private ScrollView build_src, show_srp;
    /**
     * 其他
     */
    private ImageView image_other;

    /**
     * 第一步中recyclerview
     *
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Extra key sent to the selector with the maximum count and read back from its result;
     * onActivityResult rebuilds the grid only when the value read back is 9.
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * Adapter for the entry-layout grid of extra pictures, rebuilt on each selector result.
     */
    private PicRecyAdapter picRecyAdapter;
    private RecyclerView recyclerView;
    /**
     * Local paths returned by the selector; when non-empty, IMG_ADD_TAG is appended as a trailing
     * placeholder, and postFile removes it again before building the request.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();

    /**
     * 第三步，其他图片的recyclerview
     */
    private ImageRecyAdapter imageRecyAdapter;
    /**
     * Placeholder entry put into path lists so the grid has an extra cell; it is never treated as
     * a file path.
     */
    private static final String IMG_ADD_TAG = "a";
    File output;
    /**
     * httpmap
     */
    private Map<String, String> map;
    /**
     * Set to this in onCreate so anonymous callbacks can reach the activity's window and
     * application context.
     */
    private DocumentActivity context;
    /**
     * Shown in onCreate before checkimage and dismissed in its callback; shown again when an
     * upload starts and dismissed on every early return and network outcome.
     */
    private MyProcessDialog myProcessDialog;
    /**
     * 新申请界面的另一种样式布局
     */
    private TextView showtextname, showtextnum;
    private LinearLayout line_edit;
    /**
     * Has no initialiser, so it is null on first creation and onCreate seeds it with the
     * placeholder.
     */
    List<String > urilist;

    /**
     * Source of the token sent with both the paperlist query and the upload.
     */
    private BaseApplication application;      //全局变量

    /**
     * Server URLs of extra pictures for the view grid; cleared before checkimage runs again,
     * because checkimage appends to it.
     */
    private List<String> imagelist = new ArrayList<>();

    /**
     * Views are bound and both scroll views found before checkimage runs, since its response
     * callback toggles build_src and show_srp and loads images into the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {  //首次页面加载时的显示
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document2);
        files = new ArrayList<>();
        context = this;
        initView();
        application = (BaseApplication) BaseApplication.getInstance();
        myProcessDialog = new MyProcessDialog(context);
        myProcessDialog.show();   //菊花
        int screenWidth = SystemHelper.getScreenInfo(this).widthPixels;
        if (urilist == null) {
            urilist = new ArrayList<>();
            urilist.add(IMG_ADD_TAG);
        }
        initdata();

        //初始化Scrollview
        build_src = this.findViewById(R.id.build_scr);
        show_srp = this.findViewById(R.id.show_scr);

        checkimage();
        imagelist.clear();

        takePictureManager = new TakePictureManager(this);

    }

    /**
     * Binds the view-layout widgets (name and number text, four read-only images, extra-picture
     * grid) that checkimage fills.
     */
    private void initdata() {
        btn_pri = this.findViewById(R.id.pri_btn);
        showtextname = this.findViewById(R.id.Document_edit_name2);
        showtextnum = this.findViewById(R.id.Document_edit_num2);
        document_image3 = this.findViewById(R.id.Document_image3);
        document_image4 = this.findViewById(R.id.Document_image4);
        image_business2 = this.findViewById(R.id.image_Business2);
        document_image_license2 = this.findViewById(R.id.document_image_license2);
        document_image_other2 = this.findViewById(R.id.document_image_other2);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Binds the entry-layout widgets and registers this activity as click listener for every
        // image slot and button, so all taps arrive in onClick and are told apart by view id.
        line_edit = this.findViewById(R.id.line_edit);
        edit_name = this.findViewById(R.id.Document_edit_name);
        edit_num = this.findViewById(R.id.Document_edit_num);
        document_image_fan = this.findViewById(R.id.document_image_off);
        document_image_zhengmian = this.findViewById(R.id.document_image_on);
        doument_image_Business = this.findViewById(R.id.document_image_Business);
        document_image_license = this.findViewById(R.id.document_image_license);
        Document_title = findViewById(R.id.Document_title);
        recyclerView   =  findViewById(R.id.document_image_other);
        Document_image1 = this.findViewById(R.id.Document_image1);
        Document_image2 = this.findViewById(R.id.Document_image2);
        image_other = this.findViewById(R.id.image_other_document);
        upload_btn = this.findViewById(R.id.upload_btn);
        image_business = this.findViewById(R.id.image_Business);
        image_license = this.findViewById(R.id.image_license);
        Document_title.setTitle("证件管理");
        Document_image1.setOnClickListener(this);
        Document_image2.setOnClickListener(this);
        image_business.setOnClickListener(this);
        image_license.setOnClickListener(this);
        document_image_fan.setOnClickListener(this);
        document_image_zhengmian.setOnClickListener(this);
        doument_image_Business.setOnClickListener(this);
        document_image_license.setOnClickListener(this);
        image_other.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        // Same id as btn_pri in initdata; this reference carries the listener that switches back
        // to the entry layout.
        pri_btn = findViewById(R.id.pri_btn);
        pri_btn.setOnClickListener(this);

    }

    /**
     * 显示popupWindow
     */
    private void showPopwindow() {
        //加载窗体布局文件
        View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // Popup content is inflated on each call, so its three buttons are bound and given
        // listeners again every time.
        View view = View.inflate(this, R.layout.popwindow, null);
        //初始化控件
        btnCamera = view.findViewById(R.id.btn_camera_pop_camera);
        btnAlbum = view.findViewById(R.id.btn_camera_pop_album);
        btnCancel = view.findViewById(R.id.text_camera_pop_cancel);
        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        //获取屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        //创建PopupWindow，第二个和第三个参数分别是宽和高
        popWindow = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is as wide as the screen, sized from display metrics, and anchored to the
        // bottom centre of the content view.
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置焦点
        popWindow.setFocusable(true);
        //设置可以触摸
        popWindow.setOutsideTouchable(true);
        // Both calls set the window alpha back to 1, undoing the dimming applied when the popup
        // opened.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeWindowAlfa(1f);
                Lightoff();
            }
        });
        // Translucent backing for the popup window.
        ColorDrawable dw = new ColorDrawable(0x30000000);
        popWindow.setBackgroundDrawable(dw);

        //在底部显示
        popWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        // Dims the window to 0.4; the off and on cases in onClick then call
        // changeWindowAlfa(0.7f), so those two paths end at 0.7 while the others stay at 0.4.
        Lighton();
    }

    /**
     * 设置窗口透明度
     *
     * @param alfa
     */
    void changeWindowAlfa(float alfa) {
        // Alpha on the window attributes applies to the whole activity window, and setAttributes
        // is needed for the change to take effect.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = alfa;
        getWindow().setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        // Picture_other codes: 1 front ID, 2 back ID, 3 image_business, 4 image_license, 5 extra.
        // It is written when a slot is tapped and read only later inside the picture callback, so
        // the last slot tapped before the picture returns decides where the picture goes.
        switch (v.getId()) {
            //这个代表 申请中的点击拍照
            case R.id.document_image_off:
                // Tapping the empty placeholder reveals the preview view, opens the picker and
                // records the back-side slot.
                Document_image2.setVisibility(View.VISIBLE);
                showPopwindow();
                changeWindowAlfa(0.7f);
                Picture_other = 2;
                document_image_fan.setVisibility(View.VISIBLE);
                break;
            case R.id.document_image_on:
                Document_image1.setVisibility(View.VISIBLE);
                showPopwindow();
                changeWindowAlfa(0.7f);
                Picture_other = 1;
                document_image_zhengmian.setVisibility(View.VISIBLE);
                break;
            //这个代表 查看申请中的点击拍照
            case R.id.Document_image1:
                // The preview images are clickable too, so an existing picture can be replaced
                // without going through the placeholder.
                Log.i(TAG, "onClick: 点击了图片正面");
                Picture_other = 1;
                showPopwindow();
                break;
            case R.id.Document_image2:
                Log.i(TAG, "onClick: 点击了图片反面");
                Picture_other = 2;
                showPopwindow();
                break;
            case R.id.document_image_Business:
                showPopwindow();
                Picture_other = 3;
                image_business.setVisibility(View.VISIBLE);
                break;
            case R.id.document_image_license:
                showPopwindow();
                Picture_other = 4;
                image_license.setVisibility(View.VISIBLE);
                break;
            case R.id.image_Business:
                Picture_other = 3;
                showPopwindow();
                break;
            case R.id.image_license:
                Picture_other = 4;
                showPopwindow();
                break;
            case R.id.document_image_other:
                showPopwindow();
                Picture_other = 5;
                break;
            //弹窗中，相机获取
            case R.id.btn_camera_pop_camera:
                // Starts the capture, sets cropping to a 3:3 aspect and 400×400 output, closes the
                // popup, then registers the callback; the outcome reaches it later through
                // attachToActivityForResult in onActivityResult.
                takePictureManager.startTakeWayByCarema();
                takePictureManager.setTailor(3, 3, 400, 400);
                popWindow.dismiss();
                takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                    @Override
                    public void successful(boolean isSuccess, File outFile, Uri outUri) {
                        // Each handled case loads the picture into its preview, hides the matching
                        // placeholder and keeps the file for upload; code 5 matches no case here.
                        switch (Picture_other) {
                            case 1:
                                Glide.with(context).load(outUri).centerCrop().into(Document_image1);
                                Document_image1.setVisibility(View.VISIBLE);
                                document_image_zhengmian.setVisibility(View.GONE);
                                file1 = outFile;
                                Log.i(TAG, "successful: " + file1.length());
                                break;
                            case 2:
                                Glide.with(context).load(outUri).centerCrop().into(Document_image2);
                                Document_image2.setVisibility(View.VISIBLE);
                                document_image_fan.setVisibility(View.GONE);
                                file2 = outFile;
                                break;
                            case 3:
                                Glide.with(context).load(outUri).centerCrop().into(image_business);
                                doument_image_Business.setVisibility(View.GONE);
                                image_business.setVisibility(View.VISIBLE);
                                file3 = outFile;
                                break;
                            case 4:
                                Glide.with(context).load(outUri).centerCrop().into(image_license);
                                document_image_license.setVisibility(View.GONE);
                                // image_license was already made visible when its slot was tapped
                                // in onClick.
                                file4 = outFile;
                                break;
                        }
                    }

                    @Override
                    public void failed(int resultCode, List<String> deniedPermissions) {
                        // On camera failure only the denied permissions are logged; the user sees
                        // no message.
                        Log.i(TAG, "deniedPermissions :" + deniedPermissions);
                    }
                });

                break;
            //弹窗中，相册获取
            case R.id.btn_camera_pop_album:
                takePictureManager.startTakeWayByAlbum();
                takePictureManager.setTailor(3, 3, 400, 400);
                popWindow.dismiss();
                takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
                    @Override
                    public void successful(boolean isSuccess, File outFile, Uri outUri) {
                        switch (Picture_other) {
                            case 1:
                                // Same routing as the camera callback; slot 1 loads the file
                                // itself, while the other slots load the returned Uri.
                                Glide.with(context).load(outFile).centerCrop().into(Document_image1);
                                Document_image1.setVisibility(View.VISIBLE);
                                document_image_zhengmian.setVisibility(View.GONE);
                                file1 = outFile;
                                break;
                            case 2:
                                Glide.with(context).load(outUri).centerCrop().into(Document_image2);
                                Document_image2.setVisibility(View.VISIBLE);
                                document_image_fan.setVisibility(View.GONE);
                                file2 = outFile;
                                break;
                            case 3:
                                Glide.with(context).load(outUri).centerCrop().into(image_business);
                                doument_image_Business.setVisibility(View.GONE);
                                image_business.setVisibility(View.VISIBLE);
                                file3 = outFile;
                                break;
                            case 4:
                                Glide.with(context).load(outUri).centerCrop().into(image_license);
                                document_image_license.setVisibility(View.GONE);
                                file4 = outFile;
                                break;
                        }
                    }

                    // Album failures do nothing here, and the popup has already been dismissed.
                    @Override
                    public void failed(int resultCode, List<String> deniedPermissions) {

                    }
                });
                break;
            case R.id.text_camera_pop_cancel:
                popWindow.dismiss();
                break;
            case R.id.pri_btn:
                //身份申请按钮点击后
                build_src.setVisibility(View.VISIBLE);
                show_srp.setVisibility(View.GONE);
                break;
            case R.id.image_other_document:
                // Opens the multi-picture selector allowing up to 9 pictures.
                toSelectPicture(9);
               break;
            //提交按钮，点击后，图片和身份证号码等各项信息上传
            case R.id.upload_btn:
                // The progress dialog is shown before validation, so each early return below must
                // dismiss it.
                myProcessDialog.setMsg("上传中...");
                myProcessDialog.show();

                boolean allFileHasExist = false;
                String idcard = edit_num.getText().toString();
                String name = edit_name.getText().toString();
                // Checks run in order: empty name first, then an ID length of exactly 15 or 18
                // characters. A 17-character entry is rejected; the characters themselves are not
                // checked.
                if ("".equals(name)) {
                    Toast.makeText(context.getApplicationContext(), "请输入法人姓名", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                    return;
                } else if (idcard.length() != 15 && idcard.length() != 18) {
                    Toast.makeText(context.getApplicationContext(), "身份证不合法", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                    return;
                }
                // Text fields for the form; postFile adds them after the image parts.
                map = new HashMap<>();
                map.put("truename", name);
                map.put("card", idcard);
                map.put("token", application.getToken());
                // All four files must be set; mixing && with & gives the same result here, because
                // the operands are plain null checks.
                if (file1 != null && file2 != null & file3 != null & file4 != null) {
                    allFileHasExist = true;
                }
                if (!allFileHasExist) {
                    Toast.makeText(context.getApplicationContext(), "图片不能为空", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                    return;
                }
                // mSelectPath is passed as the list itself, so postFile's removal of placeholder
                // entries changes the activity's list too.
                postFile("http://api.service.example:81/api/upload", map, file1, file2, file3, file4, mSelectPath, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs callbacks off the main thread, so toasts and dialog changes
                        // are posted with runOnUiThread.
                        DocumentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                myProcessDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            //服务器的响应实体
                            final String responseBody = response.body().string();
                            final LoadBean loadBean = new Gson().fromJson(responseBody, LoadBean.class);
                            if (loadBean.getCode().equals("200")) {
                                DocumentActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context.getApplicationContext(), "上传成功，请耐心等待管理员审核", Toast.LENGTH_SHORT).show();
                                        // imagelist is cleared before checkimage appends the new
                                        // server list, so the grid does not show duplicates.
                                        imagelist.clear();
                                        checkimage();
                                        //上传成功，进入到审核界面，另一个信息查看界面
                                        myProcessDialog.dismiss();
                                    }
                                });
                            } else {
                                DocumentActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), loadBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        myProcessDialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            // Closing the body of an unsuccessful response releases its
                            // connection, since it is never read.
                            response.body().close();
                            DocumentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                    myProcessDialog.dismiss();
                                }
                            });
                        }
                    }


                });


                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, whatever the request code, so the picture manager can finish its own
        // camera or album requests.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
        //第一步处理页中回调
        if (requestCode == REQUEST_IMAGE) {
            // Cancelled results are accepted too; with null data maxSelectPic stays 0 and nothing
            // changes. A result carrying count 9 rebuilds the grid.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                int maxSelectPic = 0;
                if(data!=null){
                    maxSelectPic = data.getIntExtra(EXTRA_SELECT_COUNT, 0);
                }
                // A count of 9 can only come from a non-null data, so reading the selection below
                // has an intent to read from.
                if (maxSelectPic == 9) {
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                    // An empty selection shows the add button again; otherwise the placeholder is
                    // appended so the grid gets a trailing cell, and the add button is hidden.
                    if (mSelectPath.size() == 0) {
                        image_other.setVisibility(View.VISIBLE);
                    } else {
                        mSelectPath.add(IMG_ADD_TAG);
                        image_other.setVisibility(View.GONE);
                    }
                    picRecyAdapter = new PicRecyAdapter(this, mSelectPath, maxSelectPic);
                    recyclerView.setAdapter(picRecyAdapter);
                    picRecyAdapter.setOnRecyclerViewItemClickListener(new PicRecyAdapter.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            // Any tap on a cell inside the list reopens the selector with the
                            // current selection preselected.
                            if (position < mSelectPath.size()) {
                                toSelectPicture(9);
                            }
                        }
                    });
                }
            }
        }
    }

    //回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the picture manager continue a capture that was waiting for camera or storage
        // permission.
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @des 功能描述：上传带参数图片
     */

    public void postFile
    (String url, Map<String, String> paramsMap,
     File file1, File file2, File file3, File file4,
     List<String> others, Callback callback){
        // Builds a multipart form whose part names must match the server: four fixed image parts,
        // then one repeated part per extra picture, then the text fields.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody body1 = RequestBody.create(MediaType.parse("image/*"), file1);
        RequestBody body2 = RequestBody.create(MediaType.parse("image/*"), file2);
        RequestBody body3 = RequestBody.create(MediaType.parse("image/*"), file3);
        RequestBody body4 = RequestBody.create(MediaType.parse("image/*"), file4);
        String filename1 = file1.getName();
        String filename2 = file2.getName();
        String filename3 = file3.getName();
        String filename4 = file4.getName();

        //这里的key和服务器的key对应
        builder.addFormDataPart("card_image", filename1, body1);
        builder.addFormDataPart("card_image1", filename2, body2);
        builder.addFormDataPart("license_image", filename3, body3);
        builder.addFormDataPart("business_license", filename4, body4);
        //这里是多张图片上传
        if(others.size() != 0){
            // Removes placeholder entries in place. For example, [p1, p2, "a"] becomes [p1, p2],
            // and the next loop sends two extra file parts.
            for(int i = 0; i < others.size(); i ++){
                if(others.get(i).equals(IMG_ADD_TAG)){
                    others.remove(i);
                }
            }
            for(int i = 0; i < others.size(); i ++) {
                File others_file = new File(others.get(i));
                RequestBody body5 = RequestBody.create(MediaType.parse("image/*"), others_file);
                // Every extra picture uses the same "filename[]" part name, so the server receives
                // them as an array.
                builder.addFormDataPart("filename[]", others_file.getName(), body5);
            }
            // Text fields are written after the file parts in this branch.
            if (paramsMap != null) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    builder.addFormDataPart(
                            String.valueOf(entry.getKey()),
                            String.valueOf(entry.getValue())
                    );
                }
            }
        }else{
            //如果校验没有图片，在json中就加入文件名为空
            paramsMap.put("filename[]" , "");
            // With no extra pictures, an empty "filename[]" text field is put into the caller's
            // map, and then all entries are written as text parts.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                builder.addFormDataPart(
                        String.valueOf(entry.getKey()),
                        String.valueOf(entry.getValue())
                );
            }

        } RequestBody requestBody = builder.build();
        // The URL passes through HttpManager.resolve before the request is built.
        Request request = new Request.Builder()
                .url(HttpManager.resolve(url))
                .post(requestBody)
                .build();
        // A new client is built for each upload with a 15-second read timeout; enqueue returns at
        // once and the callback runs later on an OkHttp thread.
        OkHttpClient client=new OkHttpClient();
        client=client.newBuilder()
                .readTimeout(15000, TimeUnit.MILLISECONDS)//设置读取超时时间
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * 判断证件信息是否申请过，是否有证件图片，有的话就转化为第二种布局，查看布局
     * 在页面加载时调用这个方法
     */
    public void checkimage() {
        // Queries the server with the token; code 200 means an earlier submission exists and
        // switches to the view layout, and any other code shows the entry layout.
        List<Parameter> paramList = new ArrayList<>();
        paramList.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().get(paramList, "http://api.service.example:81/api/paperlist", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Gson gson = new Gson();
                final LoadImageBean loadImageBean = gson.fromJson(resultJson, LoadImageBean.class);
                // Here the code is compared as an int, unlike the string comparison in the upload
                // response.
                if (loadImageBean.getCode() == 200) {
                    show_srp.setVisibility(View.VISIBLE);
                    build_src.setVisibility(View.GONE);
                    // Server paths are relative, so the host is prefixed; backslashes are stripped
                    // below before loading.
                    String imageUrl = "http://203.0.113.10:81" + loadImageBean.getData().getCard_image();
                    String imageUrl1 = "http://203.0.113.10:81" + loadImageBean.getData().getCard_image2();
                    String imageUrl2 = "http://203.0.113.10:81" + loadImageBean.getData().getBusiness_license();
                    String imageUrl3 = "http://203.0.113.10:81" + loadImageBean.getData().getLicense_image();
                    //其他
                    LoadImageBean.DataBean dataBean = loadImageBean.getData();
                    //判断others中第一条记录，即0下标
                    if(!dataBean.getOthers().get(0).equals("")) {
                        //有数据
                        for (int i = 0; i < dataBean.getOthers().size(); i ++) {
                            String o = dataBean.getOthers().get(i);
                            // Each extra entry has its backslashes removed, then its first and
                            // last characters dropped: a 5-character value "xabcx" becomes "abc"
                            // before the host is prefixed.
                            String p = dataBean.getOthers().get(i).replace("\\", "");
                            p = p.substring(1, p.length() - 1);
                            p = "http://203.0.113.10:81" + p;
                            imagelist.add(p);
                        }
                    }

                    //对url中的转义字符去掉
                    imageUrl=imageUrl.replace("\\","");
                    imageUrl1=imageUrl1.replace("\\","");
                    imageUrl2=imageUrl2.replace("\\","");
                    imageUrl3=imageUrl3.replace("\\","");

                    // The adapter is rebuilt over the shared imagelist on each call, then attached
                    // with a three-column grid.
                    imageRecyAdapter = new ImageRecyAdapter(DocumentActivity.this, imagelist);
                    document_image_other2.setLayoutManager(new GridLayoutManager(DocumentActivity.this, 3, GridLayoutManager.VERTICAL, false));
                    document_image_other2.setAdapter(imageRecyAdapter);
                    imageRecyAdapter.notifyDataSetChanged();
                    // Images are cropped to 111×74 dp converted to pixels, with the same drawable
                    // as placeholder and as error image.
                    Picasso.with(DocumentActivity.this).load(imageUrl).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(document_image3);
                    Picasso.with(DocumentActivity.this).load(imageUrl1).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(document_image4);
                    Picasso.with(DocumentActivity.this).load(imageUrl2).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_business2);
                    Picasso.with(DocumentActivity.this).load(imageUrl3).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(document_image_license2);
                    //把照片再放入builder
                    Picasso.with(DocumentActivity.this).load(imageUrl).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(Document_image1);
                    // These lines, like the one above, load the same server images into the
                    // entry-layout views, so switching with pri_btn shows the current pictures;
                    // file1–file4 are not filled by them.
                    Picasso.with(DocumentActivity.this).load(imageUrl1).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(Document_image2);
                    Picasso.with(DocumentActivity.this).load(imageUrl2).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_business);
                    Picasso.with(DocumentActivity.this).load(imageUrl3).centerCrop().resize(DisplayUtil.dip2px(context, 111), DisplayUtil.dip2px(context, 74)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_license);
                    // Shows the stored legal name and ID number as read-only text.
                    showtextname.setText(loadImageBean.getData().getTruename());
                    showtextnum.setText(loadImageBean.getData().getCard());
                    myProcessDialog.dismiss();
                } else {
                    //没有证件照片信息
                    build_src.setVisibility(View.VISIBLE);
                    // Any non-200 code, including no earlier submission, leads to the entry
                    // layout.
                    show_srp.setVisibility(View.GONE);
                    myProcessDialog.dismiss();
                }
            }
        });

    }

    /**
     * 进入界面灰色背景显示
     */
    public void Lighton() {
        // Dims the whole activity window to 40% while the popup is open.
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.4f;
        context.getWindow().setAttributes(params);
    }

    /**
     * Restores full opacity; called from the popup's dismiss listener.
     */
    public void Lightoff() {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 1f;
        context.getWindow().setAttributes(params);
    }


    private void toSelectPicture(int count) {
        // Asks the selector for up to count pictures and allows the camera inside it; when count
        // is 9 and a selection exists, it is passed as the preselected list.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra(EXTRA_SELECT_COUNT, count);
        intent.putExtra("select_count_mode", 1);
        if (count == 9 && mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
            intent.putExtra("first_list", mSelectPath);
        }
        // The result comes back in onActivityResult under REQUEST_IMAGE (2).
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onDestroy() {
        // Clears the extra-picture URL list when the activity is destroyed.
        super.onDestroy();
        imagelist.clear();
    }
}
