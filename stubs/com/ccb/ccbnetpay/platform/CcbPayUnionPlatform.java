// Stand-in for the CCB netpay SDK (com.ccb.ccbnetpay): UnionPay through CCB; answers as Platform does.
package com.ccb.ccbnetpay.platform;

public class CcbPayUnionPlatform extends Platform {
    public static class Builder extends Platform.Builder<Builder> {
        @Override
        public Platform build() {
            return fill(new CcbPayUnionPlatform());
        }
    }
}
