// Stand-in for the CCB netpay SDK (com.ccb.ccbnetpay): keeps the WeChat app id and registers it with WeChat.
package com.ccb.ccbnetpay.platform;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CCBWXPayAPI {
    private static final CCBWXPayAPI instance = new CCBWXPayAPI();
    private String appId;

    public static CCBWXPayAPI getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        WXAPIFactory.createWXAPI(context, appId).registerApp(appId);
    }

    public String getAppId() {
        return appId;
    }
}
