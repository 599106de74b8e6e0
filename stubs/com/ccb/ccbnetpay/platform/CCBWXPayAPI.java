// Stand-in for the CCB net-pay SDK's WeChat-pay registry (vendor payment SDK, not served here): keeps the app id it is given.
package com.ccb.ccbnetpay.platform;

import android.content.Context;

public class CCBWXPayAPI {

    private static final CCBWXPayAPI instance = new CCBWXPayAPI();

    private Context context;
    private String appId;

    public static CCBWXPayAPI getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }
}
