// Stand-in for the CCB netpay SDK (com.ccb.ccbnetpay): CCB app or H5 pay; answers as Platform does.
package com.ccb.ccbnetpay.platform;

public class CcbPayPlatform extends Platform {
    public PayStyle payStyle;

    public static class Builder extends Platform.Builder<Builder> {
        private PayStyle payStyle = PayStyle.APP_OR_H5_PAY;

        public Builder setPayStyle(PayStyle payStyle) {
            this.payStyle = payStyle;
            return this;
        }

        @Override
        public Platform build() {
            CcbPayPlatform p = fill(new CcbPayPlatform());
            p.payStyle = payStyle;
            return p;
        }
    }
}
