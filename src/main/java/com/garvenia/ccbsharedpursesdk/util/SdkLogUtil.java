/*
 * Writes info-level logcat lines only while Constant.LOG is true; the one-argument form always
 * uses the same fixed tag.
 */
package com.garvenia.ccbsharedpursesdk.util;

import android.util.Log;

import com.garvenia.ccbsharedpursesdk.constant.Constant;

/**
 * SDK运行日志，受Constant.LOG开关控制
 */
public class SdkLogUtil {
    public static void i(String tag, String msg) {
        if (Constant.LOG) {
            // String.valueOf logs a null message as the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i("CCB_SDK_LOG", msg);
    }
}
