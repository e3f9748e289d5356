/*
 * Shows the user's own crowdfunding orders with the completed-order row layout and binding,
 * unchanged.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;

/**
 * 我的众筹订单列表：与已完成列表同样的行
 */
public class CrowdMyAdapter extends CrowdFinishAdapter {

    public CrowdMyAdapter(Activity context, View view) {
        super(context, view);
    }
}
