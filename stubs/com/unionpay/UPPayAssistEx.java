// Stand-in for the UnionPay payment control (com.unionpay.UPPayAssistEx): starts its pay screen for
// result (request 100); the screen answers "pay_result" = cancel unless a test sets another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 100;

    static String answer = "cancel";

    /** Sets the answer of the pay screen (tests only): success, fail or cancel. */
    public static void setAnswer(String result) {
        answer = result;
    }

    public static String getAnswer() {
        return answer;
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
