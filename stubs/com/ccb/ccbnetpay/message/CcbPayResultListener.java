// Stand-in for the CCB netpay SDK (com.ccb.ccbnetpay): payment result listener.
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void onSuccess(Map<String, String> result);

    void onFailed(String msg);
}
