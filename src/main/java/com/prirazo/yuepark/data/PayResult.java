/*
 * Splits the raw string at ';' and keeps the status and result values, ignoring every other part
 * such as memo.
 */
package com.prirazo.yuepark.data;

/**
 * Parses Alipay's result string, "resultStatus={9000};memo={...};result={...}". A resultStatus of
 * "9000" is a payment made, "6001" one the user cancelled.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the key's "={" and the segment's last '}': "result={ok}" gives
        // "ok".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
