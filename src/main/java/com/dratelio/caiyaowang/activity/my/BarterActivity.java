/*
 * Lets a user file an after-sale request for one ordered item: a refund, an exchange, or a return
 * with refund, chosen by the "cuttype" intent extra. onCreate binds the views, copies the order
 * item from the launching intent into the header, and then registers click handlers. Pictures come
 * back from a multi-image picker into mSelectPath, and the reason comes from a bundled JSON asset
 * into chooseId. The submit button checks these and the note before uploadPics sends everything as
 * one multipart POST. The screen closes itself only when the server's reply carries code 200.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.adapter.ChooseAdapter;
import com.dratelio.caiyaowang.adapter.PicRecyAdapter2;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.ChooseCaseBean;
import com.dratelio.caiyaowang.model.CommitBean;
import com.dratelio.caiyaowang.multiimage.MultiImageSelectorActivity;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.CustomDialog2;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

public class BarterActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView b_recy;
    private ImageView image_medcine;
    private TextView tv_med_name,tv_specifications,tv_price,tv_ordernum;
    private EditText edit_cause;
    private ImageView image_add;
    private Button btn_upload;
    private MyTitleLayout my_title;
    private MyProcessDialog myProcessDialog;
    private BaseApplication baseApplication;
    private String resultString;
    /**
     * Order-item values copied from the launching intent in getLastIntent. oid, sid, from and
     * price are later sent to the server unchanged as form fields.
     */
    private String name,spec,image,price,from,oid,sid,ordernum;
    /**
     * Request kind from the intent, defaulting to 0 when the extra is absent. It picks the title
     * and is also sent as refund_type.
     */
    private int cuttype;
    private String ordertype;
    private PicRecyAdapter2 picRecyAdapter;
    /**
     * Local paths of the picked images. After a pick the list also ends with the marker "a", which
     * the grid adapter receives for its trailing cell and uploadPics skips.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private ListView list_choose;
    private RelativeLayout rel_choose;
    private TextView tv_choose;
    private TextView tv_case_price,tv_case,tv_shuoming;
    private RelativeLayout rel_price;
    /**
     * Id of the reason tapped in list_choose. It stays null until an item is tapped, and while
     * null the submit check refuses to send.
     */
    private String chooseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barter);
        // initView must run before getLastIntent, because getLastIntent writes into my_title,
        // rel_price and the text views that initView looks up.
        initView();
        getLastIntent();
        onclick();
    }

    private void onclick() {
        image_add.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
        rel_choose.setOnClickListener(this);
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        spec = intent.getStringExtra("spec");
        image = intent.getStringExtra("image");
        price = intent.getStringExtra("price");
        oid = intent.getStringExtra("oid");
        sid = intent.getStringExtra("sid");
        from = intent.getStringExtra("from");
        cuttype = intent.getIntExtra("cuttype",0);
        ordertype = intent.getStringExtra("ordertype");
        ordernum = intent.getStringExtra("ordernum");
        // cuttype 1 shows the refund title and 3 the exchange title; any other value, including
        // the default 0, shows the return-and-refund title. Only the exchange branch hides the
        // amount row.
        if (cuttype == 1){
            my_title.setTitle("申请退款");
            rel_price.setVisibility(View.VISIBLE);
        }else if (cuttype == 3){
            my_title.setTitle("申请换货");
            rel_price.setVisibility(View.GONE);
        }else {
            my_title.setTitle("申请退货退款");
            rel_price.setVisibility(View.VISIBLE);
        }

        tv_price.setText("¥" +  price);
        // The image path is appended to a fixed host and every backslash is removed, so a
        // JSON-escaped path like "\/img\/a.jpg" becomes "/img/a.jpg".
        String url = ("http://203.0.113.10:80"+image).replace("\\","");

        // The image is loaded into an 85dp square converted to pixels for this screen, and the
        // same drawable shows while loading and on failure.
        Picasso.with(this).load(url).resize(DisplayUtil.dip2px(this,85),DisplayUtil.dip2px(this,85)).error(R.mipmap.zanwu).placeholder(R.mipmap.zanwu).into(image_medcine);
        tv_med_name.setText(name);
        tv_specifications.setText(spec);
        tv_case_price.setText(price + "");
        tv_ordernum.setText("订单号：" + ordernum);


    }

    private void initView() {
        b_recy = (RecyclerView) findViewById(R.id.b_recy);
        image_medcine = (ImageView) findViewById(R.id.image_medcine);
        tv_med_name = (TextView) findViewById(R.id.tv_med_name);
        tv_specifications = (TextView) findViewById(R.id.tv_specifications);
        tv_price = (TextView) findViewById(R.id.tv_price);
        edit_cause = (EditText) findViewById(R.id.edit_cause);
        image_add = (ImageView) findViewById(R.id.image_add);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        myProcessDialog = new MyProcessDialog(this);
        baseApplication = (BaseApplication) BaseApplication.getInstance();
        rel_choose = (RelativeLayout) findViewById(R.id.rel_choose);
        list_choose = (ListView) findViewById(R.id.list_choose);
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        tv_case_price = (TextView) findViewById(R.id.tv_case_price);
        rel_price = (RelativeLayout) findViewById(R.id.rel_price);
        tv_case = (TextView) findViewById(R.id.tv_case);
        tv_shuoming = (TextView) findViewById(R.id.tv_shuoming);
        tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_add:
                // Opens the picker in three-image mode, which is the only count onActivityResult
                // reacts to.
                toSelectPicture(3);
                break;
            case R.id.btn_upload:
                // The progress dialog appears before validation, so each rejecting branch below
                // has to dismiss it again.
                myProcessDialog.setMsg("请稍等");
                myProcessDialog.show();
                // The checks run in order (empty note, too many pictures, no reason chosen), and
                // only the first failure is shown.
                if (edit_cause.getText().toString().equals("")){
                    CustomDialog2 customDialog2 = new CustomDialog2(this);
                    customDialog2.setTitle("温馨提示");
                    customDialog2.setContent("说明不能为空");
                    customDialog2.showDialog();
                    myProcessDialog.dismiss();
                }else if (mSelectPath.size() - (mSelectPath.contains("a") ? 1 : 0) >3){
                    // the trailing "a" marker is not a picture
                    CustomDialog2 customDialog2 = new CustomDialog2(this);
                    customDialog2.setTitle("温馨提示");
                    customDialog2.setContent("图片最多3张");
                    customDialog2.showDialog();
                    myProcessDialog.dismiss();
                }else if (chooseId == null){
                    CustomDialog2 customDialog2 = new CustomDialog2(this);
                    customDialog2.setTitle("温馨提示");
                    customDialog2.setContent("原因必须选择");
                    customDialog2.showDialog();
                    myProcessDialog.dismiss();
                } else{
                    // The form fields are built here. refund_amount is the price passed in the
                    // intent, not a value the user typed.
                    Map<String, String> maps = new HashMap<>();
                    maps.put("token", baseApplication.getToken());
                    maps.put("from",from + "");
                    maps.put("oid",oid);
                    maps.put("sid",sid);
                    maps.put("refund_type",cuttype +"");
                    maps.put("note",edit_cause.getText().toString());
                    maps.put("type",ordertype + "");
                    maps.put("reason_id",chooseId);
                    maps.put("refund_amount",price);
                    // OkHttp runs these callbacks off the main thread, so every dialog, toast and
                    // finish call is posted through runOnUiThread.
                    uploadPics(mSelectPath, maps, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myProcessDialog.dismiss();
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A 2xx response has its body parsed as CommitBean. A body code of 200
                            // closes the screen, and any other code shows the server's msg.
                            if (response.isSuccessful()) {
                                final CommitBean bc_uploadBean = new Gson().fromJson(response.body().string(), CommitBean.class);
                                if (bc_uploadBean.getCode()==200){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                            myProcessDialog.dismiss();
                                        }
                                    });
                                }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(baseApplication.getApplicationContext(),bc_uploadBean.getMsg(),Toast.LENGTH_SHORT).show();
                                        myProcessDialog.dismiss();
                                    }
                                });}
                            } else {
                                // On a non-2xx status the body is never read, so the response is
                                // closed here before the generic failure toast is shown.
                                response.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(baseApplication.getApplicationContext(),"提交失败",Toast.LENGTH_SHORT).show();
                                        myProcessDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }

                break;
            case R.id.rel_choose:
                // Each tap rereads the asset and sets a fresh adapter, so the reason list is
                // rebuilt every time it is opened.
                String s = readTextFromSDcard();
                final Gson gson = new Gson();
                final List<ChooseCaseBean.DataBean> data = gson.fromJson(s,ChooseCaseBean.class).getData();
                ChooseAdapter chooseAdapter = new ChooseAdapter(this,data);
                list_choose.setAdapter(chooseAdapter);
                list_choose.setVisibility(View.VISIBLE);
                list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        tv_choose.setText(data.get(i).getCause());
                        chooseId = data.get(i).getId();
                        list_choose.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Extra key for the maximum picture count. onActivityResult expects the picker to echo it back
     * in its result.
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    private void toSelectPicture(int i) {
        /** 进入多选选择图片的页面**/
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);// 是否显示照相机
        intent.putExtra(EXTRA_SELECT_COUNT,i);
        intent.putExtra("select_count_mode", 1);
        // Only in three-image mode is the current selection handed over, so the picker opens with
        // those pictures already chosen.
        if (i == 3) {
            if (mSelectPath != null && mSelectPath.size()>0) {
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
            // A cancelled result is handled like a successful one, and the returned intent decides
            // what happens. When data is null, i stays 0.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                int i = 0;
                if (data!=null){
                   i = data.getIntExtra(EXTRA_SELECT_COUNT, 0);
                }
                // Only a result echoing count 3 replaces the selection. For example, a null data
                // intent leaves the previous pictures and grid untouched.
                if (i == 3) {
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    image_add.setVisibility(View.GONE);
                    b_recy.setVisibility(View.VISIBLE);
                    // The add icon is replaced by a three-column vertical grid once pictures have
                    // come back.
                    b_recy.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
                    /**这里是把跟随的标志添加到mSelectPath集合的末尾方便显示跟随图片显示**/
                    mSelectPath.add("a");
                    picRecyAdapter = new PicRecyAdapter2(this, mSelectPath, i);
                    b_recy.setAdapter(picRecyAdapter);
                    picRecyAdapter.setOnRecyclerViewItemClickListener(new PicRecyAdapter2.OnItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            // Any cell whose index falls inside the list, the trailing "a" cell
                            // included, reopens the picker.
                            if (position < mSelectPath.size()) {
                                toSelectPicture(3);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * 上传多张图片的方法
     *
     * @param paths    多张图片路径的集合
     * @param maps     封装的参数
     * @param callback 请求响应
     */
    public void uploadPics(List<String> paths, Map<String, String> maps, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // The FORM type makes the body multipart/form-data, so files and text fields travel in one
        // request.
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //追加图片
        for (int i = 0; i < paths.size(); i++) {
            // The display marker "a" is skipped, so only real file paths become upload parts.
            if (!paths.get(i).equals("a")) {
                File file = new File(paths.get(i));
                requestBuilder.addFormDataPart("photos[]", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
        }
        //遍历map中所有参数到builder
        if (maps != null) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                // Appending "" turns a null key or value into the text "null". For example, a
                // missing "from" extra is sent as from=null.
                requestBuilder.addFormDataPart(entry.getKey() + "", entry.getValue() + "");
            }
        }
        //创建请求
        Request request = new Request.Builder()
                .url(HttpManager.resolve("http://api.shop.example:81/api/order/apply_refund"))
                .post(requestBuilder.build()).build();

        //单独设置参数 比如读取超时时间
        OkHttpClient b_client = client.newBuilder()
                .readTimeout(30000, TimeUnit.MILLISECONDS).build();

        // enqueue returns at once, and the outcome reaches the caller only through the given
        // callback.
        b_client.newCall(request).enqueue(callback);
    }
    /**
     * Reads the asset ChooseCase.json as UTF-8 and joins its lines with no separator between them.
     * On an encoding or I/O error it logs the stack trace and returns "".
     */
    private String readTextFromSDcard() {
        String result="";
        try {
            InputStream is = getAssets().open("ChooseCase.json");
            InputStreamReader inputStreamReader = new InputStreamReader(is,"UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String text;
            // 分行读取
            while ((text = reader.readLine()) != null) {
                stringBuilder.append(text);
            }
            inputStreamReader.close();
            reader.close();
            result = stringBuilder.toString();
            Log.i("TAG",stringBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
