/*
 * Reuses the ordinary-purchase sales table, unchanged, for other order types.
 */
package com.dratelio.caiyaowang.adapter;

import android.app.Activity;

/**
 * 厂家其它订单销售数据：与普采销售数据同样的表格
 */
public class FactorySellOtherAdapter extends FactorySellOrdinaryrAdapter {

    public FactorySellOtherAdapter(Activity context) {
        super(context);
    }
}
