/*
 * Reuses MsgTradingOrdinaryAdapter's table, unchanged, for a manufacturer's ordinary-purchase
 * trading records.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;

/**
 * 厂家普采订单交易记录：与采购方的普采交易记录同样的表格
 */
public class FactoryTradingRecordAdapter extends MsgTradingOrdinaryAdapter {

    public FactoryTradingRecordAdapter(Activity context) {
        super(context);
    }
}
