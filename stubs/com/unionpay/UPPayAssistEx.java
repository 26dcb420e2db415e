/*
 * Stand-in for the UnionPay payment SDK. No payment is made: each order is answered unpaid
 * ("cancel") into the paying activity's onActivityResult. Only a test's own call to
 * setNextResult makes the next answer "success" or "fail".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    private static String sNextResult;

    /**
     * For tests only: the answer of the next startPay call.
     */
    public static void setNextResult(String payResult) {
        sNextResult = payResult;
    }

    /**
     * Unlike the UnionPay SDK, which opens its payment screen for the order tn, this stub ignores
     * every argument but the activity.
     */
    public static int startPay(final Activity activity, String spId, String sysProvide, String tn, String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", sNextResult == null ? "cancel" : sNextResult);
        sNextResult = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }
}
