/*
 * Starts a payment in two POST steps. The merchant string plus the common parameters goes to the
 * fixed endpoint to get a PAYURL. That URL is then split and posted again to get a QRURL, which
 * opens in CcbH5PayActivity. Instances come from Builder, and the constructor also stores the
 * activity and listener in the CcbPayUtil SDK cache. Failures and non-success replies go to
 * CcbPayUtil's onSendMessage or onSendResultMsg instead of being thrown.
 */
package com.garvenia.ccbsharedpursesdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garvenia.ccbsharedpursesdk.activity.CcbH5PayActivity;
import com.garvenia.ccbsharedpursesdk.constant.Constant;
import com.garvenia.ccbsharedpursesdk.message.CcbPayResultListener;
import com.garvenia.ccbsharedpursesdk.util.CcbPayUtil;
import com.garvenia.ccbsharedpursesdk.util.HttpUtil;
import com.garvenia.ccbsharedpursesdk.util.SdkLogUtil;

import org.json.JSONObject;

/**
 * @ClassName: CcbSharedPursePay
 * @Description: Sdk合并支付
 */
public class CcbSharedPursePay extends BasePay {

    public CcbSharedPursePay(Builder builder) {
        this.params = builder.params;
        this.mActivity = builder.activity;
        // Stored under the keys "activity" and "listener" so SDK code outside this instance can
        // find them by key. The listener stays null if setListener was never called.
        CcbPayUtil.getInstance().setSdkCache("activity", builder.activity);
        CcbPayUtil.getInstance().setSdkCache("listener", builder.listener);
    }

    @Override
    public void pay() {
        super.pay();
        //显示进度条
        showLoadingDialog();
        // Checks run in this order: a null activity is reported before an empty merchant string,
        // and only when both are present does the network request start.
        if (mActivity == null) {
            CcbPayUtil.getInstance().onSendMessage("-1", "传入SDK的Activity不能为空!");
        } else if (TextUtils.isEmpty(params)) {
            CcbPayUtil.getInstance().onSendMessage("-1", "传入SDK的商户串不能为空!");
        } else {
            getPayUrlReq(); //调起支付 530551
        }
    }

    /**
     * 530551请求获得PAYURL
     */
    private void getPayUrlReq() {
        // This appends to the field itself, so from here on params holds the common suffix too,
        // and the combined string is the POST body.
        params += getPubParams(); //增加公共请求参数
        //日志记入数据组装结果
        SdkLogUtil.i(TAG, "---530551请求URL---" + Constant.HTTPURL+"?"+params);
        //发送530551交易，请求PAYURL值
        HttpUtil.httpSendPost(Constant.HTTPURL, params, new HttpUtil.SendCallBack() {
            @Override
            public void success(final String result) {
                SdkLogUtil.i(TAG, "---530551请求结果---" + result);
                if (TextUtils.isEmpty(result)) {
                    // An empty reply is reported with an empty code rather than "-1".
                    CcbPayUtil.getInstance().onSendMessage("", "交易请求失败，参考码:530551.返回报文为空。");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // PAYURL is read only when isSuccess accepts the parsed JSON. If PAYURL is
                        // missing, getString throws JSONException, which the catch below reports.
                        if (CcbPayUtil.getInstance().isSuccess(jsonObject)) {
                            String payUrl = jsonObject.getString("PAYURL"); //POST URL，待请求到二维码地址
                            submitPayUrl(payUrl); //发送请求，获取二维码信息
                        } else {
                            dismissLoadingDialog();
                            // A non-success reply is handed on whole, as the raw response text.
                            CcbPayUtil.getInstance().onSendResultMsg(result);
                        }
                    } catch (Exception e) {
                        SdkLogUtil.i(TAG + "---解析530551结果信息有误---", e.getMessage());
                        CcbPayUtil.getInstance().onSendMessage("-1", "交易请求异常："+e.getMessage());
                    }
                }
            }

            @Override
            public void failed(final Exception e) {
                SdkLogUtil.i(TAG, "---530551请求有误---" + e.getMessage());
                CcbPayUtil.getInstance().onSendMessage("-1", "交易请求异常："+e.getMessage());
            }
        });
    }

    /**
     * 组装发送请求支付
     */
    private void submitPayUrl(final String payUrl) {
        SdkLogUtil.i(TAG, "---PAYURL---" + payUrl);
        // A PAYURL shaped like base?A=1&B=2 splits into "base" and "A=1&B=2", the target and body
        // of the second POST. Without a '?', only one element exists, the index-1 access throws,
        // and the caller's catch reports it as a request exception.
        String[] url1Array = payUrl.split("[?]"); //由于payUrl里?之前为url，之后为参数，因此需要截取
        HttpUtil.httpSendPost(url1Array[0], url1Array[1], new HttpUtil.SendCallBack() {
            @Override
            public void success(final String result) {
                SdkLogUtil.i("---qrUrl请求结果---" + result);
                if (TextUtils.isEmpty(result)) {
                    CcbPayUtil.getInstance().onSendMessage("-1", "交易请求失败，报文返回为空。");
                } else {
                    try {
                        //关闭进度条
                        dismissLoadingDialog();
                        JSONObject jsonObject = new JSONObject(result);
                        if (CcbPayUtil.getInstance().isSuccess(jsonObject)) {
                            String qrUrl = jsonObject.getString("QRURL");
                            // QRURL is passed as the "httpUrl" extra, and the page is started from
                            // the caller's activity.
                            Intent intent = new Intent(mActivity, CcbH5PayActivity.class);
                            intent.putExtra("httpUrl", qrUrl); //二维码地址信息
                            mActivity.startActivity(intent);
                        } else {
                            CcbPayUtil.getInstance().onSendResultMsg(result);
                        }
                    } catch (Exception e) {
                        SdkLogUtil.i(TAG + "---解析qrUrl结果信息有误---", e.getMessage());
                        CcbPayUtil.getInstance().onSendMessage("-1", "支付页面加载有误，错误信息:"+e.getMessage());
                    }
                }
            }

            @Override
            public void failed(final Exception e) {
                SdkLogUtil.i(TAG, "---二维码信息请求异常---" + e.getMessage());
                CcbPayUtil.getInstance().onSendMessage("-1", "支付页面加载有误："+e.getMessage());
            }
        });
    }



    /**
     * 构建器
     */
    public static class Builder {
        /**
         * These fields are public and unchecked; build() passes them on as they are, and pay() is
         * where a null activity or empty params gets reported.
         */
        public Activity activity;
        public String params;
        public CcbPayResultListener listener = null;

        public Builder setActivity(Activity activity){
            this.activity = activity;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The return type is BasePay, so callers run pay() through the base type. Each call makes
         * a new instance and stores the activity and listener in the SDK cache again.
         */
        public BasePay build() {
            return new CcbSharedPursePay(this);
        }

    }
}
