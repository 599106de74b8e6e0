/*
 * Serializable request holding the app token, access token and QR code id.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class UseQrCodeLoginParam implements java.io.Serializable {
    public String appToken;
    public String access_token;
    public String qrcode_id;
}
