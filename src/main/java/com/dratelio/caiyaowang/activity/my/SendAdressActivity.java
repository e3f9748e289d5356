/*
 * Shows a shipping form for one order, and uploads it. The consignee details come from the
 * launching Intent, and a courier picker is filled from the express_sample endpoint. There are
 * fields for the tracking and batch numbers, and three image slots filled from the camera or album
 * through TakePictureManager. Tapping an image slot records the slot in onclicktype and opens a
 * bottom popup; the chosen source later stores the picture's File in billfile, documentsfile or
 * drugfile. Confirming posts everything as one multipart form through postFile, and a code 200
 * reply sends a refresh broadcast and closes the screen.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.adapter.MyLogisticsAdapter;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.ExpressageCompanyBean;
import com.dratelio.caiyaowang.model.LogisticsSample;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAdressActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity context;
    private MyTitleLayout my_title;
    private TextView consignee_name, consignee_phone, consignee_adress, consignee_area;
    private EditText edit_num,edit_product;
    private Button btn_sure;
    private ListView listView;
    private ImageView image_view,image_bottom;
    private TextView text_logist;
    private RelativeLayout rel_logistics, rel_all;
    /**
     * Id of the courier picked from the list; it stays 0 until an item is tapped, and in that case
     * it is sent as the text "0".
     */
    private int eid;
    private MyLogisticsAdapter myLogisticsAdapter;
    /**
     * True while the courier list is expanded; the header toggle, an item click and a tap on
     * rel_all all reset it to false when they collapse the list.
     */
    private Boolean status = false;
    private List<LogisticsSample.DataBean> data1;
    private List<ExpressageCompanyBean.DataBean> data;
    private BaseApplication application;
    /**
     * Filled from the launching Intent in loadData; oid and shacai are sent as the oid and type
     * fields, while num is only stored.
     */
    private String oid,num,shacai;
    private ImageView image_bill,image_documents,image_drug;
    private TextView btnCamera, btnAlbum, btnCancel;
    private PopupWindow popWindow;
    private TakePictureManager takePictureManager;
    /**
     * Which image slot was tapped last: 1 for the bill, 2 for the documents, anything else for the
     * drug image. It is read when the picture callback fires, so its value at that moment decides
     * which view and File field receive the picture.
     */
    private int onclicktype;
    /**
     * Each stays null until a picture for that slot comes back; postFile attaches images only when
     * all three are set.
     */
    private File billfile = null, documentsfile = null, drugfile = null;
    private MultipartBody.Builder requestBody;
    private String  hanzi, pinyin;
    private MyProcessDialog myProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_adress);
        context=this;
        initView();
        loadData();
        onClick();
    }

    private void onClick() {
        rel_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the courier list; the two images swap visibility with it, and status
                // records the new state so the next tap does the opposite.
                if (status){
                    listView.setVisibility(View.GONE);
                    image_bottom.setVisibility(View.GONE);
                    image_view.setVisibility(View.VISIBLE);
                    status=false;
                }else {
                    listView.setVisibility(View.VISIBLE);
                    image_view.setVisibility(View.GONE);
                    image_bottom.setVisibility(View.VISIBLE);
                    status=true;
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items exist only once loadlogistics has set an adapter over data1, so position
                // always indexes into a filled data1.
                eid = data1.get(position).getId();

                text_logist.setText(data1.get(position).getName());
                listView.setVisibility(View.GONE);
                image_bottom.setVisibility(View.GONE);
                image_view.setVisibility(View.VISIBLE);
                status=false;
                //根据发送点击位置更新item的，使选中的条目高亮显示
                myLogisticsAdapter.setSelectedPosition(position);
                //更新适配器，通知界面数据更新吧
                myLogisticsAdapter.notifyDataSetInvalidated();
            }
        });
        // Tapping the surrounding layout collapses the list whatever its current state.
        rel_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                image_bottom.setVisibility(View.GONE);
                image_view.setVisibility(View.VISIBLE);
                status=false;
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before validation, so the empty-input branch has to
                // dismiss it again.
                myProcessDialog.show();
                String num = edit_num.getText().toString();
                String product=edit_product.getText().toString();
                // Only the tracking number and batch number are checked here; the courier and
                // images are not, so eid may go out as 0 and postFile may leave the images out.
                if (num.equals("")||product.equals("")){
                    Toast.makeText(application.getApplicationContext(), "请输入物流单号或产品批号", Toast.LENGTH_SHORT).show();
                    myProcessDialog.dismiss();
                }else {
                    // These keys are the form field names the business_delivery endpoint receives;
                    // eid + "" turns the int into text, e.g. 12 becomes "12".
                    Map<String, String> params = new HashMap<>();
                    params.put("token", application.getToken());
                    params.put("type", shacai);
                    params.put("oid", oid);
                    params.put("eid", eid + "");
                    params.put("enum",num);
                    params.put("otip",product);
                    postFile("http://api.shop.example:81/api/business_delivery", params, billfile, documentsfile, drugfile, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            myProcessDialog.dismiss();
                            showToast("网络连接失败，请重试");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A non-2xx reply skips parsing and shows no message; the response is
                            // still closed and the dialog dismissed below.
                            if (response.isSuccessful()) {
                                String result = response.body().string();
                                try {
                                    JSONObject json = new JSONObject(result);
                                    int code = json.getInt("code");
                                    final String msg = json.getString("msg");
                                    if (code == 200) {
                                        // The broadcast with action FactorySpellShippedFragment
                                        // and extra name="updata" is sent before the screen
                                        // finishes; the work is posted to the main thread because
                                        // OkHttp callbacks are not on it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent();
                                                intent.setAction("com.dratelio.caiyaowang.fragment.FactorySpellShippedFragment");
                                                intent.putExtra("name", "updata");
                                                sendBroadcast(intent);
                                                finish();
                                                Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        // Any other code shows the server's msg text as it is.
                                        showToast(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast("数据解析失败，请重试");
                                }
                            }
                            response.close();
                            myProcessDialog.dismiss();
                        }
                    });
                }

            }
        });


    }

    /**
     * Reads every value from the Intent extras. A missing extra gives null: a TextView shows that
     * as empty, but postFile would send the text "null" for oid or shacai.
     */
    private void loadData() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("username");
        String phone = intent.getStringExtra("phone");
        String adress = intent.getStringExtra("adress");
        String area = intent.getStringExtra("area");
        oid = intent.getStringExtra("oid");
        num = intent.getStringExtra("num");
        shacai = intent.getStringExtra("shacai");

        consignee_name.setText(name);
        consignee_phone.setText(phone);
        consignee_adress.setText(adress);
        consignee_area.setText(area);
        consignee_adress.setText(adress);

    }

    /**
     * Looks up the views and creates the helpers, and starts loadlogistics. The three image slots
     * use this activity as their click listener, so their taps land in onClick(View).
     */
    private void initView() {
        my_title = (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("发货地址");
        consignee_name = (TextView) findViewById(R.id.consignee_name);
        consignee_phone = (TextView) findViewById(R.id.consignee_phone);
        consignee_adress = (TextView) findViewById(R.id.consignee_adress);
        consignee_area = (TextView) findViewById(R.id.consignee_area);
        edit_num = (EditText) findViewById(R.id.edit_num);
        edit_product= (EditText) findViewById(R.id.edit_product);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        rel_logistics = (RelativeLayout) findViewById(R.id.rel_logistics);
        listView = (ListView) findViewById(R.id.lv);
        text_logist = (TextView) findViewById(R.id.text_logist);
        rel_all = (RelativeLayout) findViewById(R.id.rel_all);
        application = (BaseApplication) BaseApplication.getInstance();
        image_bottom= (ImageView) findViewById(R.id.image_bottom);
        image_view = (ImageView) findViewById(R.id.image_view);
        myProcessDialog =new MyProcessDialog(this);
        loadlogistics();
        image_bill= (ImageView) findViewById(R.id.image_bill);
        image_documents= (ImageView) findViewById(R.id.image_documents);
        image_drug= (ImageView) findViewById(R.id.image_drug);
        takePictureManager=new TakePictureManager(this);
        image_bill.setOnClickListener(this);
        image_documents.setOnClickListener(this);
        image_drug.setOnClickListener(this);
    }

    /**
     * Fetches the courier list with the stored token. Only a non-empty reply whose code is 200
     * fills data1 and attaches a new MyLogisticsAdapter; any other reply or a JSON error leaves
     * the list without an adapter, so nothing can be picked.
     */
    public void loadlogistics() {
        List<Parameter>  list=new ArrayList<>();
        list.add(new Parameter("token", application.getToken()));
        HttpManager.getInstance().post(list, "http://api.shop.example:81/api/express_sample", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int code, String result, Exception error) {
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code1 = jsonObject.getInt("code");
                        if (code1 == 200) {
                            Gson gson = new Gson();
                            LogisticsSample logisticsSample = gson.fromJson(result, LogisticsSample.class);
                            data1 = logisticsSample.getData();
                            myLogisticsAdapter = new MyLogisticsAdapter(data1, SendAdressActivity.this);
                            listView.setAdapter(myLogisticsAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the image slots on the page and the three buttons inside the
        // popup, since showPopwindow registers this activity on them too.
        switch (v.getId()) {
            case R.id.btn_camera_pop_album:// 从相册中选择
                popWindow.dismiss();
                // onclicktype was set when an image slot was tapped, so it routes the picture to
                // that slot's view.
                if (onclicktype == 1) {
                    takelbum(image_bill);
                }
                else if (onclicktype==2){
                    takelbum(image_documents);
                }else {
                    takelbum(image_drug);
                }
                break;
            case R.id.btn_camera_pop_camera:// 拍照
                popWindow.dismiss();
                if (onclicktype == 1) {
                    takePhoto(image_bill);
                }
                else if (onclicktype==2){
                    takePhoto(image_documents);
                }else {
                    takePhoto(image_drug);
                }

                break;
            // onclicktype is set after the popup opens, but before any popup button can be tapped,
            // so the popup cases below see the new value.
            case R.id.image_bill:
                showPopwindow();
                onclicktype = 1;
                break;
            case R.id.image_documents:
                showPopwindow();
                onclicktype = 2;
                break;
            case R.id.image_drug:
                showPopwindow();
                onclicktype = 3;
                break;
            case R.id.text_camera_pop_cancel:// 取消
                popWindow.dismiss();
                break;
        }
    }
    /**
     * Builds a new popup from R.layout.popwindow on every call. It is as wide as the screen and
     * anchored to the bottom of the content view's first child, and its three buttons are bound to
     * this activity again.
     */
    private void showPopwindow() {
        View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        View view = View.inflate(this, R.layout.popwindow, null);
        btnCamera = (TextView) view.findViewById(R.id.btn_camera_pop_camera);
        btnAlbum = (TextView) view.findViewById(R.id.btn_camera_pop_album);
        btnCancel = (TextView) view.findViewById(R.id.text_camera_pop_cancel);
        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        int with = getResources().getDisplayMetrics().widthPixels;
        popWindow = new PopupWindow(view, with, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置Popwindow的动画
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Focusable and outside-touchable, with the background drawable set below, let a tap
        // outside or the back key close the popup, which runs the dismiss listener.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // 设置Popwindow显示消失监听
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // However the popup closes, alpha returns to 1, so the 0.4 dimming set by Lighton
            // never outlasts it.
            @Override
            public void onDismiss() {
                changeWindowAlfa(1f);// 当popwindow消失的时候.让整个界面恢复不透明
                Lightoff();
            }
        });
        // 设置背景颜色半透明
        ColorDrawable cd = new ColorDrawable(0x30000000);
        popWindow.setBackgroundDrawable(cd);
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 当popwindow显示的时候,让整个界面颜色暗淡
        Lighton();
    }

    /**
     * 设置整个activity页面的透明度
     *
     * @param alfa
     */
    void changeWindowAlfa(float alfa) {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = alfa;
        getWindow().setAttributes(wl);
    }
    /**
     * 让整个界面变暗
     */
    public void Lighton() {
        // Changing the alpha field alone does nothing; the params must be passed back through
        // setAttributes to dim the window.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        float level = 0.4f;
        lp.alpha = level;
        context.getWindow().setAttributes(lp);
    }

    /**
     * 界面恢复最初
     */
    public void Lightoff() {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        float level = 1;
        lp.alpha = level;
        context.getWindow().setAttributes(lp);
    }

    /**
     * 启动相机
     */
    public  void takePhoto(final ImageView view) {
        // Starts the camera flow, then registers the result listener on the shared
        // TakePictureManager; the result reaches it through the onActivityResult forwarding below.
        takePictureManager.startTakeWayByCarema();
        takePictureManager.setTailor(3, 3, 400, 400);
        popWindow.dismiss();
        takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
            @Override
            public void successful(boolean isCrop, File imgFile, Uri imgUri) {
                // A null file means no picture came back, and the slot keeps its previous image
                // and File.
                if (imgFile != null) {
                    // Picasso shows the zanwu placeholder while loading and the same resource if
                    // the load fails.
                    Picasso.with(context).load(imgFile)
                            .placeholder(R.mipmap.zanwu)
                            .error(R.mipmap.zanwu).into(view);
                    if (onclicktype == 1) {
                        billfile = imgFile;
                    } else if (onclicktype == 2) {
                        documentsfile = imgFile;
                    } else {
                        drugfile = imgFile;
                    }
                }
            }

            @Override
            public void failed(int errorCode, List<String> deniedPermissions) {
            }
        });
    }
    /**
     * 相册选择
     */
    public  void takelbum(final ImageView view) {
        // Same flow as takePhoto but picking from the album; the stored File again follows
        // onclicktype as read when the callback runs.
        takePictureManager.startTakeWayByAlbum();
        takePictureManager.setTailor(3, 3, 400, 400);
        popWindow.dismiss();
        takePictureManager.setTakePictureCallBackListener(new TakePictureManager.takePictureCallBackListener() {
            @Override
            public void successful(boolean isCrop, File imgFile, Uri imgUri) {
                if (imgFile != null) {
                    Picasso.with(context).load(imgFile)
                            .placeholder(R.mipmap.zanwu)
                            .error(R.mipmap.zanwu).into(view);
                    if (onclicktype == 1) {
                        billfile = imgFile;
                    } else if (onclicktype == 2) {
                        documentsfile = imgFile;
                    } else {
                        drugfile = imgFile;
                    }

                }
            }
            @Override
            public void failed(int errorCode, List<String> deniedPermissions) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets TakePictureManager finish the camera or album flow and call
        // the listener set in takePhoto or takelbum.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded the same way, so the manager can continue or report
        // denied permissions through failed().
        takePictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Lets background callbacks, such as the OkHttp ones, show a toast on the main thread.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a multipart form. The three images go in as the bill, documents and drug parts only
     * when none of them is null; otherwise only the text fields are sent. Each map entry becomes a
     * text part, and a null value becomes the text "null". The call is enqueued, so callback runs
     * later on an OkHttp thread.
     */
    public  void postFile(String url, Map<String, String> params, File file, File file1, File file2, final okhttp3.Callback callback) {
        // The builder is stored in a field but replaced on every call, so each upload starts with
        // no parts.
        requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // 三张图片都选了才一起上传
        if (file != null && file1 != null && file2 != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            RequestBody requestFile1 = RequestBody.create(MediaType.parse("image/*"), file1);
            RequestBody requestFile2 = RequestBody.create(MediaType.parse("image/*"), file2);
            String fileName = file.getName();
            String fileName1 = file1.getName();
            String fileName2 = file2.getName();
            requestBody.addFormDataPart("bill", fileName, requestFile);
            requestBody.addFormDataPart("documents", fileName1, requestFile1);
            requestBody.addFormDataPart("drug", fileName2, requestFile2);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                requestBody.addFormDataPart(key, value);
            }
        }
        Request request = new Request.Builder()
                .url(HttpManager.resolve(url))
                .post(requestBody.build())
                .build();
        // Each upload gets a new client with a 15-second read timeout; a reply that takes longer
        // ends in onFailure.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }
}
