/*
 * Shows the About screen: the version name and code read from PackageManager, a row that opens
 * ClauseActivity, and a QR code for a download path the server returns. onCreate runs initView,
 * then BindClick, then checkUpdate. BindClick also sets the title and version text, so it depends
 * on the views found in initView. checkUpdate asks for the version info with type 1 and, on code
 * 200, draws the address it builds from a_url into imgView.
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAboutActivity extends BaseActivity {

    private MyTitleLayout title;
    private RelativeLayout rel_clause;
    private TextView my_version;
    private ImageView imgView;
    private BaseApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_about);

        initView();
        BindClick();

        checkUpdate();


    }


    private void BindClick() {

        rel_clause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAboutActivity.this, ClauseActivity.class);
                startActivity(intent);

            }
        });
        title.setTitle("关于");


        int versionCode = getVersionCode(UserAboutActivity.this);

        String verName = getVerName(UserAboutActivity.this);

        // Name and code are joined with no separator, so name "1.2" with code 5 reads "1.25".
        my_version.setText(verName + versionCode);


    }

    private void initView() {
        rel_clause = findViewById(R.id.rel_clause);
        title = findViewById(R.id.title);
        my_version = (TextView) findViewById(R.id.my_version);
        imgView = findViewById(R.id.imgView);

        application = (BaseApplication) getApplication();


    }

    /**
     * 获取当前本地apk的版本
     *
     * @param mContext
     * @return
     */
    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本号名称
     *
     * @param context
     * @return
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            // Falls back to the empty string when the package is not found.
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;

    }

    public void checkUpdate() {
        // Replaces the value initView took from getApplication() with the BaseApplication
        // singleton.
        application = (BaseApplication) BaseApplication.getInstance();
        HttpManager httpManager = HttpManager.getInstance();
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter("type", Integer.valueOf(1)));
        httpManager.get(parameterList, "http://api.shop.example:81/api/get_v_msg", 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String result, Exception error) {
                try {
                    // The reply is parsed only when StringUtil reports it non-empty. A
                    // JSONException is printed and leaves imgView unchanged.
                    if (StringUtil.isNotEmpty(result, true)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String v_name = data.getString("v_name");
                            String a_name = data.getString("a_name");
                            String v_code = data.getString("v_code");

                            // a_url is a path on the site host; the backslash strip on the next
                            // line makes it usable as a plain URL.
                            String urlE= "http://www.shop.example"+data.getString("a_url");

                            urlE = urlE.replace("\\","");
                            // Decoded from resources and handed to CodeUtils as the logo for the
                            // QR image.
                            Bitmap logoBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_qr_code);

                            // The QR bitmap is built at 200 by 200 pixels from the finished URL
                            // and shown in imgView.
                            Bitmap bitmap = CodeUtils.createImage(urlE, 200, 200, logoBmp);
                            imgView.setImageBitmap(bitmap);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
