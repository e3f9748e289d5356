/*
 * Shows the latest crowdfunding detail page. initView looks up the views of
 * activity_crowd_newest_details, and bindClick then wires the support button, the back button and
 * the expand toggle. loadData runs last but has an empty body, so every view keeps what the layout
 * supplies. The support button opens CrowdSupportActivity without extras. The toggle switches the
 * second introduction text between three lines ending in an ellipsis and an effectively unlimited
 * height.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyViewPager;
import com.dratelio.caiyaowang.widget.RoundImageView;

/**
 * 众筹的最新详情页
 */
public class CrowdNewestDetailsActivity extends BaseActivity {
    /**
     * The activity itself, kept so the anonymous listeners can start activities with it.
     */
    private CrowdNewestDetailsActivity context;
    private MyViewPager viewPager_pic;
    private LinearLayout ll_point,ll_unfold;
    private TextView tv_drug_name, tv_drug_proof, drugstore_name, production_factory_name, tv_drug_introduction,tv_drug_introduction2, tv_unit_price,
            tv_total_money, tv_total_price, tv_target_box, tv_box_number, tv_residue_day,tv_unfold;
    private RelativeLayout rl_binder, rl_dynamic, rl_verify;
    private RoundImageView img_head;
    private ImageView img_right_arrow, right_arrow, right_arrow2, progress_bar,img_unfold;
    private Button btn_support;
    private RelativeLayout rlBack;
    private RelativeLayout rlRight;
    private ImageView img_right;
    private RelativeLayout rl_left;
    /**
     * false means the introduction is collapsed, so the first tap expands it.
     */
    private boolean isUnfold = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowd_newest_details);
        context = this;
        initView();
        // bindClick must follow initView, since it attaches listeners to the views that initView
        // looks up.
        bindClick();
        loadData();
    }
    private void initView() {
        btn_support = (Button) findViewById(R.id.btn_support);
        rl_binder = (RelativeLayout) findViewById(R.id.rl_binder);
        viewPager_pic = (MyViewPager) findViewById(R.id.viewPager_pic);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        tv_drug_name = (TextView) findViewById(R.id.tv_drug_name);
        tv_drug_proof = (TextView) findViewById(R.id.tv_drug_proof);
        img_head = (RoundImageView) findViewById(R.id.img_head);
        drugstore_name = (TextView) findViewById(R.id.drugstore_name);
        production_factory_name = (TextView) findViewById(R.id.production_factory_name);
        img_right_arrow = (ImageView) findViewById(R.id.img_right_arrow);
        tv_drug_introduction = (TextView) findViewById(R.id.tv_drug_introduction);
        tv_drug_introduction2 = (TextView) findViewById(R.id.tv_drug_introduction2);
        rl_dynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);
        right_arrow = (ImageView) findViewById(R.id.right_arrow);
        rl_verify = (RelativeLayout) findViewById(R.id.rl_verify);
        right_arrow2 = (ImageView) findViewById(R.id.right_arrow2);
        progress_bar = (ImageView) findViewById(R.id.progress_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        tv_box_number = (TextView) findViewById(R.id.tv_box_number);
        tv_unit_price = (TextView) findViewById(R.id.tv_unit_price);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_residue_day = (TextView) findViewById(R.id.tv_residue_day);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_target_box = (TextView) findViewById(R.id.tv_target_box);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rlRight = (RelativeLayout) findViewById(R.id.rlRight);
        img_right = (ImageView) findViewById(R.id.img_right);
        ll_unfold = (LinearLayout) findViewById(R.id.ll_unfold);
        tv_unfold = (TextView)findViewById(R.id.tv_unfold);
        img_unfold = (ImageView)findViewById(R.id.img_unfold);
    }
    private void bindClick() {
        btn_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, CrowdSupportActivity.class));
            }
        });
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_unfold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUnfold){
                    // Collapsing limits the text to 3 lines and cuts the overflow with an ellipsis
                    // at the end. The label and icon then offer the opposite action, 展开.
                    tv_drug_introduction2.setMaxLines(3);
                    tv_drug_introduction2.setEllipsize(TextUtils.TruncateAt.END);
                    tv_unfold.setText("展开");
                    img_unfold.setImageResource(R.mipmap.crowd_down);
                }else{
                    // 10000 lines acts as no limit. The END ellipsize left from collapsing only
                    // applies if the text exceeds that many lines.
                    tv_drug_introduction2.setMaxLines(10000);
                    tv_unfold.setText("收起");
                    img_unfold.setImageResource(R.mipmap.crowd_up);
                }
                // The flag flips after the views change, so the next tap takes the other branch.
                isUnfold = !isUnfold;
            }
        });
    }
    private void loadData() {

    }


}
