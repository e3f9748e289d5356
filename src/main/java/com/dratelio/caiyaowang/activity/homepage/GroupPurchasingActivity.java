/*
 * Hosts two purchase-list fragments in one container and lets the user switch between them with
 * two tabs. onCreate stores the incoming buyType in a static field, builds the views and
 * fragments, then wires the tab clicks. Each click restyles both tabs and swaps the visible
 * fragment through a hide/show transaction. Both fragments stay attached while the activity lives,
 * so switching tabs never recreates them. The static instance field exposes the live activity to
 * other classes and is cleared on destroy.
 */
package com.dratelio.caiyaowang.activity.homepage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseActivity;
import com.dratelio.caiyaowang.fragment.homepage.PurchaseAtOnceFragment;
import com.dratelio.caiyaowang.fragment.homepage.PurchaseNowFragment;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class GroupPurchasingActivity extends BaseActivity {

    //现在抢购和限时抢购
    private RelativeLayout rl_purchase_now, rl_purchase_at_once;
    private ImageView img_purchase_now, img_purchase_at_once;
    private TextView tv_purchase_now, tv_purchase_at_once;

    private FrameLayout frameLayout;
    private FragmentManager fm;
    private PurchaseNowFragment purchaseNowFragment;
    private PurchaseAtOnceFragment purchaseAtOnceFragment;

    /**
     * Static so other classes can read the type this screen was opened with. It is -1 when the
     * launching intent has no "buyType" extra, and it keeps its last value after the activity
     * ends.
     */
    public static int buyType = -1;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance's destroy cannot clear a newer one.
     */
    public static GroupPurchasingActivity instance;

    private MyTitleLayout title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_purchasing);
        instance = this;

        // Runs before initView, so buyType is already set when the fragments are created and
        // attached.
        getLastIntent();

        initView();

        bindClick();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void getLastIntent() {
        buyType = getIntent().getIntExtra("buyType", -1);

    }

    private void initView() {

        title = (MyTitleLayout) findViewById(R.id.title);
        title.setTitle("团采");

        rl_purchase_now = (RelativeLayout) findViewById(R.id.rl_purchase_now);
        img_purchase_now = (ImageView) findViewById(R.id.img_purchase_now);
        tv_purchase_now = (TextView) findViewById(R.id.tv_purchase_now);

        rl_purchase_at_once = (RelativeLayout) findViewById(R.id.rl_purchase_at_once);
        img_purchase_at_once = (ImageView) findViewById(R.id.img_purchase_at_once);
        tv_purchase_at_once = (TextView) findViewById(R.id.tv_purchase_at_once);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        fm = getSupportFragmentManager();
        // After a configuration change or a restore, the fragment manager re-attaches the
        // fragments under their tags. They are looked up first, because creating them again would
        // stack duplicates in the container.
        purchaseNowFragment = (PurchaseNowFragment) fm.findFragmentByTag("now");
        purchaseAtOnceFragment = (PurchaseAtOnceFragment) fm.findFragmentByTag("atOnce");
        // If either tag is missing, both fragments are recreated and added together. The "now"
        // fragment starts visible and the "atOnce" fragment starts hidden, matching the tab that
        // is styled as selected.
        if (purchaseNowFragment == null || purchaseAtOnceFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            purchaseNowFragment = new PurchaseNowFragment();
            purchaseAtOnceFragment = new PurchaseAtOnceFragment();
            ft.add(R.id.frameLayout, purchaseNowFragment, "now");
            ft.add(R.id.frameLayout, purchaseAtOnceFragment, "atOnce");
            ft.hide(purchaseAtOnceFragment);
            ft.commit();
        }

    }

    private void bindClick() {

        rl_purchase_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selecting the first tab: its icon and text switch to the selected red style, the
                // other tab switches to the unselected style, and then the visible fragment is
                // swapped.
                img_purchase_now.setImageResource(R.mipmap.snapped_up_s);
                tv_purchase_now.setTextColor(getResources().getColor(R.color.red_text));
                img_purchase_at_once.setImageResource(R.mipmap.time_limit_u);
                tv_purchase_at_once.setTextColor(getResources().getColor(R.color.text_color_28));

                fm.beginTransaction().hide(purchaseAtOnceFragment).show(purchaseNowFragment).commit();
            }
        });

        rl_purchase_at_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the first handler: this tab takes the selected style, and the "atOnce"
                // fragment is shown while the "now" fragment is hidden.
                img_purchase_now.setImageResource(R.mipmap.snapped_up_u);
                tv_purchase_now.setTextColor(getResources().getColor(R.color.text_color_28));
                img_purchase_at_once.setImageResource(R.mipmap.time_limit_s);
                tv_purchase_at_once.setTextColor(getResources().getColor(R.color.red_text));

                fm.beginTransaction().hide(purchaseNowFragment).show(purchaseAtOnceFragment).commit();

            }
        });
    }
}
