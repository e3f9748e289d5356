/*
 * Edits one factory product and submits the changes to a server. getLastIntent reads a "type"
 * extra (default 1) and a serialized product in "data". It copies the product's fields into member
 * fields and into the form. Type 1 products carry a yes/no special choice; type 2 hides that
 * section. The yes/no rows update is_special, and the commit button runs commit. commit validates
 * the form, parses the quantities, builds the request parameters and posts them, showing the
 * progress dialog until a response arrives. On code 200 the screen closes; any other outcome shows
 * a message and keeps the form open.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.FactoryProduct;
import com.dratelio.caiyaowang.model.FactoryProductGeneral;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.utils.StringUtil;
import com.dratelio.caiyaowang.widget.MyProcessDialog;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryProductEditActivity extends BaseActivity {

    private FactoryProductEditActivity context;
    private MyTitleLayout title;
    private int type;
    private EditText edit_product_name;
    private EditText edit_approval_number;
    private EditText edit_price;
    private EditText edit_stock;
    private EditText edit_sell;
    private Button btn_commit;
    private LinearLayout ll_special;
    private ImageView img_yes;
    private ImageView img_no;
    private LinearLayout rl_yes;
    private LinearLayout rl_no;
    /**
     * Tracks the same yes/no choice as is_special, as a boolean.
     */
    private boolean selectFlg = false;

    private String price;
    private String name;
    private String approval_number;
    private int sell;
    private int stock;
    /**
     * Set from the product and from the yes/no rows. It is sent to the server only for type 1.
     */
    private int is_special;
    /**
     * Copied from the product in the intent and sent back unchanged.
     */
    private int gid;

    private MyProcessDialog dialog;
    private BaseApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_product_edit);
        context = this;
        initView();
        // Runs after initView, since it fills the EditTexts and images that initView finds.
        getLastIntent();
        bindClick();
    }

    private void getLastIntent() {
        Intent intent = getIntent();
        // For type 1 "data" must hold a FactoryProduct, and for type 2 a FactoryProductGeneral; a
        // missing extra makes the getter calls throw. Any other type leaves the form blank and gid
        // at 0.
        type = intent.getIntExtra("type", 1);
        if (type == 1) {
            FactoryProduct factoryProduct = (FactoryProduct) intent.getSerializableExtra("data");
            this.gid = factoryProduct.getGid();
            this.price = factoryProduct.getPrice();
            this.sell = factoryProduct.getSell();
            this.stock = factoryProduct.getStock();
            this.name = factoryProduct.getName();
            this.approval_number = factoryProduct.getApproval_number();
            this.edit_product_name.setText(name);
            this.edit_approval_number.setText("" + approval_number);
            edit_price.setText(price);
            // Concatenating with "" turns the int into text. setText(int) would instead be read as
            // a string resource id.
            edit_stock.setText("" + stock);
            edit_sell.setText("" + sell);
            // 0代表否，1代表是
            this.is_special = factoryProduct.getIs_special();
            if (is_special == 1) {
                selectFlg = true;
                img_yes.setImageResource(R.mipmap.btn_factory_manage_select_a);
                img_no.setImageResource(R.mipmap.btn_factory_manage_select_n);
            } else {
                selectFlg = false;
                img_yes.setImageResource(R.mipmap.btn_factory_manage_select_n);
                img_no.setImageResource(R.mipmap.btn_factory_manage_select_a);
            }
        } else if (type == 2) {
            // General products carry no special flag, so this section is hidden and is_special is
            // never sent for them.
            ll_special.setVisibility(View.GONE);
            FactoryProductGeneral product = (FactoryProductGeneral) intent.getSerializableExtra("data");
            this.gid = product.getGid();
            this.price = product.getPrice();
            this.sell = product.getSell();
            this.stock = product.getStock();
            this.name = product.getName();
            this.approval_number = product.getApproval_number();
            this.edit_product_name.setText(name);
            this.edit_approval_number.setText("" + approval_number);
            edit_price.setText(price);
            edit_stock.setText("" + stock);
            edit_sell.setText("" + sell);
        }
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("编辑");
        edit_product_name = (EditText) findViewById(R.id.edit_product_name);
        edit_approval_number = (EditText) findViewById(R.id.edit_approval_number);
        edit_price = (EditText) findViewById(R.id.edit_price);
        edit_stock = (EditText) findViewById(R.id.edit_stock);
        edit_sell = (EditText) findViewById(R.id.edit_sell);

        ll_special = (LinearLayout) findViewById(R.id.ll_special);
        rl_yes = (LinearLayout) findViewById(R.id.rl_yes);
        img_yes = (ImageView) findViewById(R.id.img_yes);
        rl_no = (LinearLayout) findViewById(R.id.rl_no);
        img_no = (ImageView) findViewById(R.id.img_no);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        dialog = new MyProcessDialog(context);
        // Holds the login token that commit sends with every request.
        application = (BaseApplication) BaseApplication.getInstance();
    }


    private void bindClick() {
        // The two rows act as a radio pair. Each click sets is_special and swaps the _a and _n
        // images, so exactly one row shows as chosen.
        rl_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFlg = true;
                is_special = 1;
                img_yes.setImageResource(R.mipmap.btn_factory_manage_select_a);
                img_no.setImageResource(R.mipmap.btn_factory_manage_select_n);
            }
        });
        rl_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFlg = false;
                is_special = 0;
                img_yes.setImageResource(R.mipmap.btn_factory_manage_select_n);
                img_no.setImageResource(R.mipmap.btn_factory_manage_select_a);
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

    }

    private void commit() {
        // Checks fields in a fixed order and reports only the first empty one. Because of trim,
        // whitespace-only input counts as empty.
        if (edit_price.getText().toString().trim().equals("")) {
            Toast.makeText(context.getApplicationContext(), "请输入商品价格", Toast.LENGTH_SHORT).show();
        } else if (edit_sell.getText().toString().trim().equals("")) {
            Toast.makeText(context.getApplicationContext(), "请输入已售数量", Toast.LENGTH_SHORT).show();
        } else if (edit_stock.getText().toString().trim().equals("")) {
            Toast.makeText(context.getApplicationContext(), "请输入库存数量", Toast.LENGTH_SHORT).show();
        } else if (edit_product_name.getText().toString().trim().equals("")) {
            Toast.makeText(context.getApplicationContext(), "请输入商品名称", Toast.LENGTH_SHORT).show();
        } else if (edit_approval_number.getText().toString().trim().equals("")) {
            Toast.makeText(context.getApplicationContext(), "请输入批准文号", Toast.LENGTH_SHORT).show();
        } else {
            // Price is kept and sent as text, not parsed as a number.
            price = edit_price.getText().toString().trim();
            // Both counts must parse as int. Input like "12a", or a value beyond int range, throws
            // NumberFormatException and returns before the dialog shows, so nothing is sent.
            try {
                sell = Integer.parseInt(edit_sell.getText().toString().trim());
                stock = Integer.parseInt(edit_stock.getText().toString().trim());
            } catch (NumberFormatException ex) {
                Toast.makeText(context.getApplicationContext(), "请输入正确的数量", Toast.LENGTH_SHORT).show();
                return;
            }
            name = edit_product_name.getText().toString().trim();
            approval_number = edit_approval_number.getText().toString().trim();
            // Shown only after validation passes; the response callback dismisses it on every
            // path.
            dialog.show();

            // Example: a type 2 product with price 9.50, sell 3 and stock 40 sends eight
            // parameters. A type 1 product adds is_special as a ninth.
            List<Parameter> params = new ArrayList<Parameter>();
            Parameter param1 = new Parameter("token", application.getToken());
            params.add(param1);
            Parameter param2 = new Parameter("type", Integer.valueOf(type));
            params.add(param2);
            Parameter param3 = new Parameter("gid", Integer.valueOf(gid));
            params.add(param3);
            Parameter param4 = new Parameter("price", price);
            params.add(param4);
            Parameter param5 = new Parameter("sell", Integer.valueOf(sell));
            params.add(param5);
            Parameter param6 = new Parameter("stock", Integer.valueOf(stock));
            params.add(param6);

            Parameter param7 = new Parameter("name", name);
            params.add(param7);
            Parameter param8 = new Parameter("approval_number", approval_number);
            params.add(param8);

            // is_special only applies to type 1 products
            if (type == 1) {
                Parameter param9 = new Parameter("is_special", Integer.valueOf(is_special));
                params.add(param9);
            }

            // The callback expects a JSON body with an integer code and a string msg. msg is shown
            // in both branches, and only code 200 finishes the activity.
            HttpManager.getInstance().post(params, "http://api.shop.example:81/api/business_goods_edit", 0, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int i, String s, Exception e) {
                    // An empty body is reported as a network error; the exception argument e is
                    // not inspected.
                    if (!StringUtil.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 200) {
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(context.getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context.getApplicationContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every branch, including after finish(), so the dialog never
                    // outlives the request.
                    dialog.dismiss();
                }
            });

        }
    }

}
