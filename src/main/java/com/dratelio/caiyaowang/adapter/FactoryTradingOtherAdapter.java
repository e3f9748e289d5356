/*
 * Reuses MsgTradingAdapter's table and binding, unchanged, for a manufacturer's other-order
 * trading records.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;

/**
 * 厂家其它订单交易记录：与采购方的其它订单交易记录同样的表格
 */
public class FactoryTradingOtherAdapter extends MsgTradingAdapter {

    public FactoryTradingOtherAdapter(Activity context) {
        super(context);
    }
}
