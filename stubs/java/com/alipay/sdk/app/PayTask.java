// Billing stand-in for Alipay's PayTask, written from the app's callers; it never charges anything.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers every payment as not paid: resultStatus 6001 (user cancelled) unless a test set
 * another status with setResultStatusForTest.
 */
public class PayTask {

    private static final String DEFAULT_STATUS = "6001";

    private static volatile String resultStatus = DEFAULT_STATUS;

    public PayTask(Activity activity) {
    }

    /** Returns "resultStatus={status};memo={text};result={}" at once. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
    }

    /** For tests only: the status later pay() calls answer; null restores 6001. */
    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? DEFAULT_STATUS : status;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "支付成功";
            case "8000":
                return "正在处理中";
            case "6001":
                return "用户取消";
            case "6002":
                return "网络连接出错";
            default:
                return "支付失败";
        }
    }
}
