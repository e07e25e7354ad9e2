/*
 * Parses the payment result string once, in the constructor. Only the status and result parts are
 * kept; both are read-only afterwards.
 */
package com.lorrovik.car.main.model;

/**
 * The string PayTask.pay returns, "resultStatus={9000};memo={...};result={...}", split into its
 * parts. A part that is missing reads as null.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // 只在后面跟着已知键名的分号处切开，result 里的分号保持不动
        for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
            // Any part whose key matches neither branch, memo included, is dropped.
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part, "resultStatus=");
            } else if (part.startsWith("result=")) {
                result = valueOf(part, "result=");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String value = part.substring(key.length());
        // Braces are stripped only when both are present: "{9000}" gives "9000", while "9000" or
        // "{9000" comes back unchanged.
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
