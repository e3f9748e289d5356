package com.dratelio.caiyaowang.aliPay;

import java.util.Map;

/**
 * The answer of the payment SDK's PayTask.payV2: resultStatus ("9000" paid, "6001" cancelled by
 * the user, ...) and result (the signed order answer to check when paid).
 */
public class PayResult {

    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
