/*
 * Hosts two child fragments in one FrameLayout and switches between them from two tab rows.
 * initView looks up children under the tags "other" and "ordinary" in the child fragment manager,
 * creating and adding a new pair only when a lookup fails, and starts with "other" shown. Each tab
 * click recolours the icons and labels of both tabs, then hides one child and shows the other in a
 * single transaction. bindClick relies on initView having already set fm and both child fields.
 */
package com.dratelio.caiyaowang.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.base.BaseFragment;
import com.dratelio.caiyaowang.fragment.share.OrdinaryFragment;
import com.dratelio.caiyaowang.fragment.share.OtherFragment;

public class ShareFragment extends BaseFragment {
    private View view;
    private RelativeLayout rl_title,rl_other_share,rl_ordinary_share;
    private ImageView img_other_share,img_ordinary_share;
    private TextView tv_other_share,tv_ordinary_share;
    private FrameLayout frameLayout;
    private FragmentManager fm;
    private OtherFragment otherFragment;
    private OrdinaryFragment ordinaryFragment;
    private Activity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        view = inflater.inflate(R.layout.fragment_share, container, false);
        // initView must run before bindClick, since the click listeners use the views and
        // fragments that initView assigns.
        initView();
        bindClick();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    private void initView() {
        rl_title= (RelativeLayout) view.findViewById(R.id.rl_title);
        rl_other_share= (RelativeLayout) view.findViewById(R.id.rl_other_share);
        img_other_share= (ImageView) view.findViewById(R.id.img_other_share);
        tv_other_share= (TextView) view.findViewById(R.id.tv_other_share);
        rl_ordinary_share= (RelativeLayout) view.findViewById(R.id.rl_ordinary_share);
        img_ordinary_share= (ImageView) view.findViewById(R.id.img_ordinary_share);
        tv_ordinary_share= (TextView) view.findViewById(R.id.tv_ordinary_share);
        frameLayout= (FrameLayout)  view.findViewById(R.id.frameLayout);
        // The child fragment manager ties the two tab fragments' lifecycle to this fragment
        // instead of to the activity.
        fm=getChildFragmentManager();
        // Looking up by tag lets a restored fragment manager's existing children be reused, so
        // frameLayout does not gain a second copy of each.
        otherFragment=(OtherFragment) fm.findFragmentByTag("other");
        ordinaryFragment=(OrdinaryFragment) fm.findFragmentByTag("ordinary");
        // When either tag is missing, a new instance of both fragments is created and added in one
        // transaction.
        if (otherFragment==null||ordinaryFragment==null) {
            FragmentTransaction ft=fm.beginTransaction();
            otherFragment=new OtherFragment();
            ordinaryFragment=new OrdinaryFragment();
            ft.add(R.id.frameLayout,otherFragment,"other");
            ft.add(R.id.frameLayout,ordinaryFragment,"ordinary");
            // Both children share frameLayout, so without this hide they would draw over each
            // other; "other" starts as the visible one.
            ft.hide(ordinaryFragment);
            ft.commit();
        }
    }

    private void bindClick() {
        rl_other_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets the red_text colour and the other tab gets text_color_28;
                // the second listener applies the mirror image.
                img_other_share.setImageResource(R.mipmap.other_share_a);
                tv_other_share.setTextColor(getResources().getColor(R.color.red_text));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_n);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.text_color_28));
                // hide/show keeps both fragments added, so each keeps its views and state between
                // tab switches, unlike a replace.
                fm.beginTransaction().hide(ordinaryFragment).show(otherFragment).commit();
            }
        });
        rl_ordinary_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_other_share.setImageResource(R.mipmap.other_share_n);
                tv_other_share.setTextColor(getResources().getColor(R.color.text_color_28));
                img_ordinary_share.setImageResource(R.mipmap.ordinary_share_a);
                tv_ordinary_share.setTextColor(getResources().getColor(R.color.red_text));
                fm.beginTransaction().hide(otherFragment).show(ordinaryFragment).commit();
            }
        });
    }
}
