/*
 * Callback that receives a payment's outcome as one JSON string.
 */
package com.garvenia.ccbsharedpursesdk.message;

/**
 * 支付结果回调，结果为JSON串（ERRCODE、ERRMSG等）
 */
public interface CcbPayResultListener {
    void onResult(String result);
}
