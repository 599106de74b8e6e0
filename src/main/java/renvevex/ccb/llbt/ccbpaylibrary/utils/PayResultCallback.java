/*
 * Single-method callback that receives a result string.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

/**
 * 支付结果回调（SDKWebViewActivity.setListener）
 */
public interface PayResultCallback {
    void getSDKResult(String result);
}
