// Stand-in for the CCB netpay SDK (com.ccb.ccbnetpay): base of the pay platforms. A billing service:
// it answers unpaid ("取消支付") unless a test sets an answer with setAnswer.
package com.ccb.ccbnetpay.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.util.Map;

public abstract class Platform {
    public enum PayStyle { APP_OR_H5_PAY, APP_PAY, H5_PAY }

    private static Map<String, String> answer;

    /** Sets the answer of the next pay() (tests only); null means unpaid. */
    public static void setAnswer(Map<String, String> result) {
        answer = result;
    }

    protected Activity activity;
    protected CcbPayResultListener listener;
    protected String params;

    public void pay() {
        if (listener == null) {
            return;
        }
        if (activity == null || TextUtils.isEmpty(params)) {
            listener.onFailed("商户串不能为空");
        } else if (answer == null) {
            listener.onFailed("取消支付");
        } else {
            Map<String, String> result = answer;
            answer = null;
            listener.onSuccess(result);
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        protected Activity activity;
        protected CcbPayResultListener listener;
        protected String params;

        public B setActivity(Activity activity) {
            this.activity = activity;
            return (B) this;
        }

        public B setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return (B) this;
        }

        public B setParams(String params) {
            this.params = params;
            return (B) this;
        }

        protected <P extends Platform> P fill(P p) {
            p.activity = activity;
            p.listener = listener;
            p.params = params;
            return p;
        }

        public abstract Platform build();
    }
}
