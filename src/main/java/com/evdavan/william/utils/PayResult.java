package com.evdavan.william.utils;

import java.util.Map;

/**
 * Result map of the Alipay SDK's payV2 read into its three entries: resultStatus ("9000" paid,
 * "4000" failed, ...), result (the signed reply to verify) and memo. Missing entries read null.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
