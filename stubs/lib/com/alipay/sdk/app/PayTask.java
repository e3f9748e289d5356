// Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK, which no registry here serves. A
// billing stand-in: it never reaches a payment service and always answers unpaid, as the SDK answers
// when the user backs out of the payment (resultStatus "6001"). Only the members the app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
