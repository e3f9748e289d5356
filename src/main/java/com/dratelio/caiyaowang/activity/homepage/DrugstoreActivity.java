/*
 * Shows a set of purchasing tiles and opens a matching screen for each tap. onCreate inflates the
 * layout. initView then looks up every tile, and bindClick routes all taps to this activity's
 * onClick. Last, getLaseIntent reads the "type" extra to pick the title and which of two tile
 * groups is visible. Because getLaseIntent runs after initView, the title set in initView is
 * always replaced. The activity also publishes itself through the static instance field, which
 * onDestroy clears.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class DrugstoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this object, so
     * destroying an older instance does not wipe out a newer one.
     */
    public static DrugstoreActivity instance;
    private DrugstoreActivity context;

    /**
     * Container shown for every type except 3.
     */
    private ScrollView sc_ycyd;

    /**
     * Container shown only for type 3 and hidden for the fallback branch. For type 1 its
     * visibility is left as the layout defines it.
     */
    private LinearLayout line_yp;
    private RelativeLayout rel_tc;
    private RelativeLayout rel_zc;
    private RelativeLayout rel_bc;
    private RelativeLayout rel_pc;
    private RelativeLayout rel_zhc;

    /**
     * Tiles wired to onClick. All but rl_zhongchou pass a buyType extra, numbered 1 to 7, to the
     * screen they open.
     */
    private RelativeLayout rl_tuangoujia, rl_zhicaijia, rl_pincaijia, rl_jicaijia, rl_tecaijia, rl_bangcaijia, rl_pucaijia, rl_zhongchou;
    private MyTitleLayout title;

    /**
     * Comes from the launching intent's "type" extra, and is 0 when the extra is absent.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugstore);
        context = this;
        instance = this;
        initView();
        bindClick();
        // Must follow initView, because it writes to title, sc_ycyd and line_yp, which stay null
        // until they are looked up.
        getLaseIntent();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLaseIntent() {
        // Example: type=3 gives the title 采购, with line_yp shown and sc_ycyd hidden. Type 0, or
        // any value other than 1 and 3, falls to the last branch.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {//医院
            title.setTitle("医院");
            sc_ycyd.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            title.setTitle("采购");
            line_yp.setVisibility(View.VISIBLE);
            sc_ycyd.setVisibility(View.GONE);
        } else {
            title.setTitle("采购");
            sc_ycyd.setVisibility(View.VISIBLE);
            line_yp.setVisibility(View.GONE);
        }
    }

    private void initView() {
        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("药店");
        rl_tuangoujia = (RelativeLayout) findViewById(R.id.rl_tuangoujia);
        rl_zhicaijia = (RelativeLayout) findViewById(R.id.rl_zhicaijia);
        rl_pincaijia = (RelativeLayout) findViewById(R.id.rl_pincaijia);
        // Looked up by R.id.jicaijia without the rl_ prefix; onClick matches the same id in its
        // case.
        rl_jicaijia = (RelativeLayout) findViewById(R.id.jicaijia);
        rl_tecaijia = (RelativeLayout) findViewById(R.id.rl_tecaijia);
        rl_bangcaijia = (RelativeLayout) findViewById(R.id.rl_bangcaijia);
        rl_pucaijia = (RelativeLayout) findViewById(R.id.rl_pucaijia);
        rl_zhongchou = (RelativeLayout) findViewById(R.id.rl_zhongchou);

        sc_ycyd = (ScrollView) findViewById(R.id.sc_ycyd);
        line_yp = (LinearLayout) findViewById(R.id.line_yp);
        rel_tc = (RelativeLayout) findViewById(R.id.rel_tc);
        rel_zc = (RelativeLayout) findViewById(R.id.rel_zc);
        rel_bc = (RelativeLayout) findViewById(R.id.rel_bc);
        rel_pc = (RelativeLayout) findViewById(R.id.rel_pc);
        rel_zhc = (RelativeLayout) findViewById(R.id.rel_zhc);
    }

    private void bindClick() {
        rl_tuangoujia.setOnClickListener(this);
        rl_zhicaijia.setOnClickListener(this);
        rl_pincaijia.setOnClickListener(this);
        rl_jicaijia.setOnClickListener(this);
        rl_tecaijia.setOnClickListener(this);
        rl_bangcaijia.setOnClickListener(this);
        rl_pucaijia.setOnClickListener(this);
        rl_zhongchou.setOnClickListener(this);
        rel_tc.setOnClickListener(this);
        rel_zc.setOnClickListener(this);
        rel_bc.setOnClickListener(this);
        rel_pc.setOnClickListener(this);
        rel_zhc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. The rl_ tiles attach a buyType. The rel_ tiles open
        // the same activity classes with no extra at all.
        switch (v.getId()) {
            case R.id.rl_tuangoujia:// 团购
                startActivity(new Intent(context, GroupPurchasingActivity.class).putExtra("buyType", 1));
                break;
            case R.id.rl_zhicaijia:// 直采
                startActivity(new Intent(context, DirectPurchaseActivity.class).putExtra("buyType", 2));
                break;
            case R.id.rl_pincaijia:// 集采
                startActivity(new Intent(context, UnifiedToBuyActivity.class).putExtra("buyType", 3));
                break;
            case R.id.jicaijia:// 急采
                startActivity(new Intent(context, AnxiousPurchaseFactoryActivity.class).putExtra("buyType", 4));
                break;
            case R.id.rl_tecaijia:// 特采
                startActivity(new Intent(context, ParticularlyPurchaseActivity.class).putExtra("buyType", 5));
                break;
            case R.id.rl_bangcaijia:// 帮采
                startActivity(new Intent(context, HelpPurchaseActivity.class).putExtra("buyType", 6));
                break;
            case R.id.rl_pucaijia:// 普采
                startActivity(new Intent(context, OrdinaryPurchaseActivity.class).putExtra("buyType", 7));
                break;
            // Both crowdfunding tiles, rl_zhongchou and rel_zhc, open AvailableActivity with no
            // extra.
            case R.id.rl_zhongchou:// 众筹
                startActivity(new Intent(context, AvailableActivity.class));
                break;
            case R.id.rel_tc://团采
                startActivity(new Intent(context, GroupPurchasingActivity.class));
                break;
            case R.id.rel_zc://直采
                startActivity(new Intent(context, DirectPurchaseActivity.class));
                break;
            case R.id.rel_bc://帮采
                startActivity(new Intent(context, HelpPurchaseActivity.class));
                break;
            case R.id.rel_pc://普采
                startActivity(new Intent(context, OrdinaryPurchaseActivity.class));
                break;
            case R.id.rel_zhc://众筹
                startActivity(new Intent(context, AvailableActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Uses the application context, so the toast holds no reference to this activity.
     */
    private void showToast(String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
