/*
 * Shows the purchaser's member rebates with the superclass's table, passing the activity and view
 * on unchanged.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;

/**
 * 会员共享返利（采购方）：与厂家的会员返利表格同样的三列
 */
public class MsgVipAdapter extends MsgFactoryVipAdapter {

    public MsgVipAdapter(Activity context, View view) {
        super(context, view);
    }
}
