// Stand-in for the CCB netpay SDK (com.ccb.ccbnetpay): WeChat Pay through CCB; answers as Platform does.
package com.ccb.ccbnetpay.platform;

public class CcbPayWechatPlatform extends Platform {
    public static class Builder extends Platform.Builder<Builder> {
        @Override
        public Platform build() {
            return fill(new CcbPayWechatPlatform());
        }
    }
}
