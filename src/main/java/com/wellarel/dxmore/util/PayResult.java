package com.wellarel.dxmore.util;

import java.util.Map;

/**
 * Alipay PayTask.payV2 result map: resultStatus ("9000" paid, "8000" pending, else failed or
 * cancelled), result (signed result text) and memo.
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
