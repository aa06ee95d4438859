// Stand-in for Alipay's com.alipay.sdk.app.PayTask (SDK not served; billing is not rebuilt), written from
// this app's callers. pay() never takes money: it answers "not paid" (resultStatus 6001, the user left the
// payment) in Alipay's "resultStatus={..};memo={..};result={..}" form. Only a test's own call to
// setNextResultForTest may set another answer, for the next pay() alone.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String NOT_PAID = "resultStatus={6001};memo={};result={}";
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResultForTest(String result) {
        nextResult = result;
    }

    /**
     * Returns at once, whatever orderInfo is. Alipay's own pay() blocks and must not run on the
     * main thread.
     */
    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : NOT_PAID;
            nextResult = null;
            return result;
        }
    }
}
