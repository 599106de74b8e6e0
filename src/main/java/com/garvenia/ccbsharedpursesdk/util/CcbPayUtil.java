/*
 * Process-wide singleton that ties the payment flow together. Callers store the activity and
 * listener in sdkCache under the keys "activity" and "listener", and the loading dialog and result
 * delivery read them from there. Every result goes through onSendResultMsg, which also closes the
 * loading dialog.
 */
package com.garvenia.ccbsharedpursesdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;

import com.garvenia.ccbsharedpursesdk.message.CcbPayResultListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK缓存（activity、listener）、加载框与结果回传
 */
public class CcbPayUtil {
    private static final CcbPayUtil instance = new CcbPayUtil();

    private final Map<String, Object> sdkCache = new HashMap<>();
    private ProgressDialog loadingDialog;

    public static CcbPayUtil getInstance() {
        return instance;
    }

    public String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public void setSdkCache(String key, Object value) {
        sdkCache.put(key, value);
    }

    public void showUILoadingDialog() {
        Activity activity = (Activity) sdkCache.get("activity");
        // Without a cached, live activity, no dialog is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Any earlier dialog is closed first, so at most one is tracked. The new one is
            // indeterminate and cannot be canceled by the user.
            dismissUILoadingDialog();
            loadingDialog = ProgressDialog.show(activity, null, "加载中...", true, false);
        });
    }

    public void dismissUILoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** 交易成功标志 SUCCESS=true */
    public boolean isSuccess(JSONObject json) {
        // A missing SUCCESS reads as an empty string and so as false; "true" in any letter case
        // counts as success.
        return "true".equalsIgnoreCase(json.optString("SUCCESS"));
    }

    public void onSendMessage(String code, String msg) {
        JSONObject json = new JSONObject();
        try {
            // Builds a failure result with the same keys as a page result, for example
            // {"SUCCESS":"false","ERRCODE":"1","ERRMSG":...}.
            json.put("SUCCESS", "false");
            json.put("ERRCODE", code);
            json.put("ERRMSG", msg);
        } catch (Exception ignored) {
        }
        onSendResultMsg(json.toString());
    }

    /** 结果交给缓存的listener，同时关闭加载框 */
    public void onSendResultMsg(final String result) {
        dismissUILoadingDialog();
        final CcbPayResultListener listener = (CcbPayResultListener) sdkCache.get("listener");
        Activity activity = (Activity) sdkCache.get("activity");
        // Without a cached listener the result is dropped, after the dialog has already been
        // closed.
        if (listener == null) {
            return;
        }
        if (activity != null) {
            // Delivered on the cached activity's UI thread, or on the calling thread when no
            // activity is cached.
            activity.runOnUiThread(() -> listener.onResult(result));
        } else {
            listener.onResult(result);
        }
    }
}
