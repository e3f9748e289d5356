/*
 * Collects a drug license number and a set of picked image files, checks them, and sends both as
 * one multipart POST, then swaps the form for a success image when the server answers with code
 * 200. Images are chosen through MultiImageSelectorActivity; onActivityResult stores the returned
 * paths in mSelectPath and appends the string "a" as the grid's add-picture entry, which the count
 * check and uploadPics both skip. The upload callback runs off the main thread, so every view
 * change goes through runOnUiThread. onCreate also requests storage and camera permissions when
 * any of them is missing.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.adapter.PicRecyAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.model.BC_UploadBean;
import com.dratelio.caiyaowang.multiimage.MultiImageSelectorActivity;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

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
 * 帮采：
 */
public class DrugAddPicActivity extends BaseActivity implements View.OnClickListener {
    private MyTitleLayout title;
    private RelativeLayout rl_add_picture; //添加图片按钮
    private EditText et_drug_number;//药品准字号文本
    private PicRecyAdapter picRecyAdapter;
    private String uid;
    RecyclerView recyclerView;
    TextView b_pic_num;//显示选择图片的个数
    TextView b_btn_upload;
    private MyProcessDialog myProcessDialog;//上传对话框
    ImageView upload_suc;//上传成功后的界面
    ScrollView bc_scr;//上传成功后，隐藏ScrollView，显示upload_suc；

    //选择图片 的Intent标识
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Replaced by the picker's list on each accepted result, and from then on it ends with the "a"
     * entry.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>(); //选择的图片
    private ArrayList<String> mSelectPath2 = new ArrayList<>();
    private int index;
    /**
     * Largest number of pictures the picker may return; 7 is also the count onActivityResult
     * requires before it accepts a result.
     */
    private int num = 7;
    List<String> result;
    private String TAG = "TAG";
    private static int REQUEST_CODE = 1001;
    private static int RESULT_CODE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_add_pic);
        initView();
        bindClick();
        // uid is read once here and sent with every upload.
        BaseApplication baseApplication = (BaseApplication) getApplication();
        uid = baseApplication.getUid();

        result = new ArrayList<>();
        // Replaces the title set in initView.
        title.setTitle("帮采");
        setPermissions();

    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("药厂");
        b_btn_upload = (TextView) findViewById(R.id.b_btn_upload);
        bc_scr = (ScrollView) findViewById(R.id.BC_scr);
        upload_suc = (ImageView) findViewById(R.id.upload_suc);
    }

    private void bindClick() {

        rl_add_picture = (RelativeLayout) findViewById(R.id.rl_add_picture);
        rl_add_picture.setOnClickListener(this);
        et_drug_number = (EditText) findViewById(R.id.et_drug_number);
        recyclerView = (RecyclerView) findViewById(R.id.b_recy);
        b_pic_num = (TextView) findViewById(R.id.b_pic_num);

        // The dialog is created here and dismissed in onDestroy, so bindClick must have run before
        // the activity is destroyed.
        myProcessDialog = new MyProcessDialog(this);
        b_btn_upload.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_btn_upload:
                // The dialog appears before validation; each rejecting branch dismisses it again.
                myProcessDialog.setMsg("正在上传");
                myProcessDialog.show();
                if (et_drug_number.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "药品准字号不能为空", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                } else if (et_drug_number.getText().toString().length() > 88) {
                    Toast.makeText(getApplicationContext(), "药品准字号不能超过88个字符", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                } else if (mSelectPath.size() - (mSelectPath.contains("a") ? 1 : 0) < 4) {
                    Toast.makeText(getApplicationContext(), "要上传的图片不能小于4张", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                } else {
                    // The form fields are the user id and the license text; uploadPics adds the
                    // photos.
                    Map<String, String> map4post = new HashMap<>();
                    map4post.put("uid", uid);
                    map4post.put("license", et_drug_number.getText().toString());

                    uploadPics(mSelectPath, map4post,
                            new Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    // A network failure only logs and closes the dialog; no
                                    // message is shown to the user.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(TAG, e.toString());
                                            myProcessDialog.dismiss();
                                        }
                                    });

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    BC_UploadBean data = null;
                                    try {
                                        // Only a 2xx response is parsed; for any other status, or
                                        // a body Gson cannot read, data stays null and the failure
                                        // branch below runs.
                                        if (response.isSuccessful()) {
                                            Gson gson = new Gson();
                                            data = gson.fromJson(response.body().string(), BC_UploadBean.class);
                                        }
                                    } catch (IOException | JsonParseException e) {
                                        Log.i(TAG, e.toString());
                                    } finally {
                                        // Closing in finally releases the response even when
                                        // reading or parsing throws.
                                        response.close();
                                    }
                                    // Success needs a parsed body whose code is 200.
                                    if (data != null && data.getCode() == 200) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                                                myProcessDialog.dismiss();
                                                // Hides the whole form and shows the success image
                                                // in its place.
                                                upload_suc.setVisibility(View.VISIBLE);
                                                bc_scr.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                                myProcessDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            }
                    );

                }
                break;
            case R.id.rl_add_picture: //添加图片
                // 选择图片
                toSelectPicture(num);
                break;
        }
    }

    private void toSelectPicture(int n) {

        // Extras use the picker's key names: camera shown, at most n pictures, selection mode 1.
        Intent intent = new Intent(DrugAddPicActivity.this, MultiImageSelectorActivity.class);
        //是否显示拍照
        intent.putExtra("show_camera", true);
        //最大可选择图片数量
        intent.putExtra("max_select_count", n);
        //选择模式
        intent.putExtra("select_count_mode", 1);
        //默认选择
        if (n == 7) {
            // Only when n is 7 and paths already exist is the current list passed as the default
            // and first selection, so reopening starts from what is already chosen.
            if (mSelectPath != null && mSelectPath.size() > 0) {
                intent.putExtra("default_list", mSelectPath);
                intent.putExtra("first_list", mSelectPath);
            }
        }

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            // Both OK and cancel are handled, because the count extra in the result decides
            // whether anything is applied.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                int i;
                if (data != null) {
                    // Reads back the maximum count from the result; a null intent gives 0, and
                    // then nothing is applied.
                    i = data.getIntExtra(EXTRA_SELECT_COUNT, 0);
                } else i = 0;
                // Only a result reporting 7 replaces the selection, hides the add button and shows
                // the picture grid.
                if (i == 7) {
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    b_pic_num.setText(mSelectPath.size() + "");
                    rl_add_picture.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // A new three-column layout manager and a new adapter are built on every
                    // accepted result.
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                    // "a" marks the add-picture item at the end of the list
                    mSelectPath.add("a");
                    // The adapter gets the list with "a" at its end, together with the count 7.
                    picRecyAdapter = new PicRecyAdapter(this, mSelectPath, i);
                    recyclerView.setAdapter(picRecyAdapter);
                    picRecyAdapter.setOnRecyclerViewItemClickListener(new PicRecyAdapter.OnItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            // Any tapped position inside the list, whether an image or "a",
                            // reopens the picker with a limit of 7.
                            if (index < mSelectPath.size()) {
                                toSelectPicture(7);
                            }
                        }
                    });

                }
            }
        }
    }

    public void uploadPics(List<String> paths, Map<String, String> params, Callback callback) {
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (int i = 0; i < paths.size(); i++) {
            if (!paths.get(i).equals("a")) {
                File f = new File(paths.get(i));
                requestBody.addFormDataPart("photos[]", f.getName(), RequestBody.create(MediaType.parse("image/*"), f));
            }

        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Appending "" turns a null key or value into the text "null" rather than passing
                // null.
                requestBody.addFormDataPart(entry.getKey() + "", entry.getValue() + "");
            }
        }
        // The endpoint string goes through HttpManager.resolve before it is used.
        Request request = new Request.Builder()
                .url(HttpManager.resolve("http://api.drugmall.example:81/api/insert_data"))
                .post(requestBody.build())
                .build();
        // A client derived from the new one with a 30-second read timeout; enqueue returns at once
        // and OkHttp delivers the result to the callback on its worker thread.
        OkHttpClient mOkHttpClient = okHttpClient.newBuilder()
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * 申请相机等资源访问权限
     */
    private void setPermissions() {

        // If any listed permission is missing, the whole array is requested at once with request
        // code 1; when all are granted only a log line is written.
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        int i = PackageManager.PERMISSION_GRANTED;
        // i ends as denied as soon as any single check fails.
        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(DrugAddPicActivity.this, p) != PackageManager.PERMISSION_GRANTED) {
                i = PackageManager.PERMISSION_DENIED;
            }
        }
        int mRequestCode = 1;
        if (i != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permission, mRequestCode);
        } else {
            Log.i("ccc", "权限申请ok");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here closes the dialog if an upload still has it open.
        myProcessDialog.dismiss();
    }
}
