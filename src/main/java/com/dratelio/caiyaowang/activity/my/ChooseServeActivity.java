/*
 * Displays the returned item from an order, using name, spec, image, price and order number taken
 * from the Intent. It then offers three service choices. Each choice opens BarterActivity with the
 * same item extras plus a different cuttype value. The exchange choice always sends a price of
 * "0.0".
 */
package com.dratelio.caiyaowang.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.utils.DisplayUtil;
import com.dratelio.caiyaowang.widget.MyTitleLayout;
import com.squareup.picasso.Picasso;

/**
 * 退换货
 * */
public class ChooseServeActivity extends AppCompatActivity implements View.OnClickListener{
    private MyTitleLayout my_title;
    private TextView tv_med_name,tv_price,tv_specifications,tv_ordernum;
    private ImageView image_medcine;
    /**
     * All of these are copied from the launching Intent in getLastIntent and forwarded unchanged,
     * or string-concatenated, to BarterActivity.
     */
    private String image,name,spec,price,oid,sid,from,ordertype,ordernum;
    private RelativeLayout rel_refund,rel_barter,rel_recede_all;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_serve);
        initView();
        // getLastIntent writes into the views, so it must run after initView has looked them up.
        getLastIntent();
        onclick();
    }

    private void onclick() {
        rel_refund.setOnClickListener(this);
        rel_barter.setOnClickListener(this);
        rel_recede_all.setOnClickListener(this);

    }

    private void getLastIntent()
    {
       Intent intent=getIntent();
        name=intent.getStringExtra("name");
        spec=intent.getStringExtra("spec");
        image=intent.getStringExtra("image");
        price=intent.getStringExtra("price");
        oid=intent.getStringExtra("oid");
        sid=intent.getStringExtra("sid");
        from=intent.getStringExtra("from");
        ordertype=intent.getStringExtra("ordertype");
        ordernum=intent.getStringExtra("ordernum");
        // String concatenation turns a missing price into the text "¥null".
        tv_price.setText("¥"+price);

        // The image extra is treated as a path appended to a fixed host. Backslashes are stripped,
        // so "\/a\/b.jpg" becomes "/a/b.jpg".
        String urll = "http://203.0.113.23:80" + image;
        urll = urll.replace("\\", "");
        // The image is resized to an 85dp square converted to pixels. The zanwu image is shown
        // while loading and if loading fails.
        Picasso.with(this).load(urll).resize(DisplayUtil.dip2px(ChooseServeActivity.this, 85.0F), DisplayUtil.dip2px(ChooseServeActivity.this, 85.0F)).error(R.mipmap.zanwu).
                placeholder(R.mipmap.zanwu).into(image_medcine);

        tv_med_name.setText(name);
        tv_specifications.setText(spec);
        tv_ordernum.setText("订单号："+ordernum);



    }

    private void initView() {
        image_medcine= (ImageView) findViewById(R.id.image_medcine);
        my_title= (MyTitleLayout) findViewById(R.id.my_title);
        my_title.setTitle("选择服务类型");
        tv_med_name= (TextView) findViewById(R.id.tv_med_name);
        tv_price= (TextView) findViewById(R.id.tv_price);
        tv_specifications= (TextView) findViewById(R.id.tv_specifications);
        rel_refund= (RelativeLayout) findViewById(R.id.rel_refund);
        rel_barter= (RelativeLayout) findViewById(R.id.rel_barter);
        rel_recede_all= (RelativeLayout) findViewById(R.id.rel_recede_all);
        tv_ordernum= (TextView) findViewById(R.id.tv_ordernum);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.rel_refund:

                // This choice sends cuttype 1 and the original price.
                intent=new Intent(this, BarterActivity.class);
                intent.putExtra("image",image);
                // Prefixing with "" turns a null extra into the string "null", while image and
                // ordernum are passed as-is and may stay null.
                intent.putExtra("name",""+name);
                intent.putExtra("spec",""+spec);
                intent.putExtra("from",""+from);
                intent.putExtra("oid",""+oid);
                intent.putExtra("sid",""+sid);
                intent.putExtra("price",""+price);
                intent.putExtra("cuttype",1);
                intent.putExtra("ordertype",""+ordertype);
                intent.putExtra("ordernum",ordernum);

                startActivity(intent);
                break;
            case R.id.rel_barter:  //换货

                intent=new Intent(this, BarterActivity.class);
                intent.putExtra("image",image);
                intent.putExtra("name",""+name);
                intent.putExtra("spec",""+spec);
                intent.putExtra("from",""+from);
                intent.putExtra("oid",""+oid);
                intent.putExtra("sid",""+sid);
                // The exchange choice always sends the price "0.0" and cuttype 3, whatever the
                // item's price.
                intent.putExtra("price",""+"0.0");
                intent.putExtra("cuttype",3);
                intent.putExtra("ordertype",""+ordertype);
                intent.putExtra("ordernum",ordernum);
                startActivity(intent);
                break;
            case R.id.rel_recede_all:

                intent=new Intent(this, BarterActivity.class);
                intent.putExtra("image",image);
                intent.putExtra("name",""+name);
                intent.putExtra("spec",""+spec);
                intent.putExtra("from",""+from);
                intent.putExtra("oid",""+oid);
                intent.putExtra("sid",""+sid);
                intent.putExtra("price",""+price);
                // This choice sends cuttype 2 with the original price; only the three handled ids
                // launch anything.
                intent.putExtra("cuttype",2);
                intent.putExtra("ordernum",ordernum);
                intent.putExtra("ordertype",""+ordertype);

                startActivity(intent);
                break;
        }

    }
}
