/*
 * Switches between two trading-record lists, an "other share" fragment and an "ordinary share"
 * fragment, stacked in one FrameLayout. Both fragments are added once under fixed tags and
 * afterwards only shown or hidden, so each keeps its state while the other is visible. Each of the
 * two header buttons restyles both icons and labels, marking the chosen side red, and swaps which
 * fragment is shown.
 */
package com.dratelio.caiyaowang.activity.my;

import android.app.Activity;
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
import com.dratelio.caiyaowang.fragment.my.FactoryTradingOrdinaryFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryTradingOtherFragment;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

public class FactoryTradingRecordActivity extends BaseActivity {
	private Activity context;
	private TextView tv_other_share, tv_ordinary_share;
	private RelativeLayout rl_title, rl_other_share, rl_ordinary_share;
	private ImageView img_other_share, img_ordinary_share;
	private MyTitleLayout my_title;
	private FrameLayout frameLayout;
	private FactoryTradingOtherFragment tradingotherFragment;
	private FactoryTradingOrdinaryFragment tradingOrdinaryFragment;
	private FragmentManager fm;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_trading_record);
		context = this;
		initView();
		bindClick();
	}

	private void initView() {
		my_title = (MyTitleLayout) findViewById(R.id.title);
		my_title.setTitle("交易记录");
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_other_share = (RelativeLayout) findViewById(R.id.rl_other_share);
		img_other_share = (ImageView) findViewById(R.id.img_other_share);
		tv_other_share = (TextView) findViewById(R.id.tv_other_share);
		rl_ordinary_share = (RelativeLayout) findViewById(R.id.rl_ordinary_share);
		img_ordinary_share = (ImageView) findViewById(R.id.img_ordinary_share);
		tv_ordinary_share = (TextView) findViewById(R.id.tv_ordinary_share);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

		fm = getSupportFragmentManager();
		// Fragments are looked up by tag first because the fragment manager restores them when the
		// activity is recreated; adding new ones unconditionally would stack duplicates in the
		// same container.
		tradingotherFragment = (FactoryTradingOtherFragment) fm.findFragmentByTag("tradingOther");// 其他共享
		tradingOrdinaryFragment = (FactoryTradingOrdinaryFragment) fm.findFragmentByTag("tradingOrdinary");
		FragmentTransaction fmTransaction = fm.beginTransaction();
		if (tradingotherFragment == null) {
			tradingotherFragment = new FactoryTradingOtherFragment();
			fmTransaction.add(R.id.frameLayout, tradingotherFragment, "tradingOther");
		}
		if (tradingOrdinaryFragment == null) {
			tradingOrdinaryFragment = new FactoryTradingOrdinaryFragment();
			fmTransaction.add(R.id.frameLayout, tradingOrdinaryFragment, "tradingOrdinary");
		}
		// The other-share list is the starting page; show and hide are applied in the same
		// transaction as any adds above.
		fmTransaction.show(tradingotherFragment);
		fmTransaction.hide(tradingOrdinaryFragment);
		fmTransaction.commit();

	}

	private void bindClick() {
		rl_other_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click sets all four indicators, not only the tapped ones, so the header
				// stays consistent whatever was selected before; hide and show are committed
				// together in one transaction.
				img_other_share.setImageResource(R.mipmap.other_share_a);
				tv_other_share.setTextColor(getResources().getColor(R.color.red_text));
				img_ordinary_share.setImageResource(R.mipmap.ordinary_share_n);
				tv_ordinary_share.setTextColor(getResources().getColor(R.color.text_color_28));
				fm.beginTransaction().hide(tradingOrdinaryFragment).show(tradingotherFragment).commit();
			}
		});
		rl_ordinary_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the handler above, with the active and inactive resources swapped.
				img_other_share.setImageResource(R.mipmap.other_share_n);
				tv_other_share.setTextColor(getResources().getColor(R.color.text_color_28));
				img_ordinary_share.setImageResource(R.mipmap.ordinary_share_a);
				tv_ordinary_share.setTextColor(getResources().getColor(R.color.red_text));
				fm.beginTransaction().hide(tradingotherFragment).show(tradingOrdinaryFragment).commit();
			}
		});
	}

}
