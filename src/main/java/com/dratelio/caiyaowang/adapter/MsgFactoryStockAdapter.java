/*
 * Passes only the activity to MsgOtherLogisticsAdapter, reusing its logistics table for a
 * manufacturer's incoming stock.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;
import android.view.View;

/**
 * 厂家进货物流表格：与采购方物流表格同样的五列（药名、数量、快递、订单号、地址）
 */
public class MsgFactoryStockAdapter extends MsgOtherLogisticsAdapter {

    public MsgFactoryStockAdapter(Activity context, View view) {
        super(context);
    }
}
