/*
 * Base for payment types. It holds the calling Activity and the merchant string, and gives
 * subclasses the common query suffix and the loading-dialog controls from CcbPayUtil. Here pay()
 * only logs the merchant string, so overrides call it first.
 */
package com.garvenia.ccbsharedpursesdk.pay;

import android.app.Activity;

import com.garvenia.ccbsharedpursesdk.constant.Constant;
import com.garvenia.ccbsharedpursesdk.util.CcbPayUtil;
import com.garvenia.ccbsharedpursesdk.util.SdkLogUtil;

/**
 * @ClassName: BasePay
 * @Description: 支付基类
 */
public class BasePay {
    public Activity mActivity;
    public String params; // 商户串

    public void pay() {
        SdkLogUtil.i(TAG, "---商户串---"+params);
    }

    public final String TAG = "CCB_SDK_LOG";

    /**
     * 获取公共请求参数
     */
    public String getPubParams(){
        // Starts with '&' so it can be appended straight onto an existing merchant string.
        return "&CCB_IBSVersion=V6" + "&APP_TYPE="
                + Constant.APP_TYPE + "&SDK_VERSION="
                + Constant.SDK_VERSION + "&SYS_VERSION="
                + CcbPayUtil.getInstance().getSysVersion() ;
    }

    public void showLoadingDialog(){
        CcbPayUtil.getInstance().showUILoadingDialog();
    }

    public void dismissLoadingDialog(){
        CcbPayUtil.getInstance().dismissUILoadingDialog();
    }

}
