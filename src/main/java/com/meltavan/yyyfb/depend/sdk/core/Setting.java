/*
 * Static configuration shared across the SDK: the keys and server base address that registerApp
 * sets, plus the H5 login and settings addresses built from that base.
 */
package com.meltavan.yyyfb.depend.sdk.core;

public class Setting {
    public static String CLIENT_ID = "";
    public static String ENCRYPT_KEY = ""; //加解密使用的秘钥
    public static String SIGN_KEY = ""; //签名使用的秘钥
    public static String REQUEST_URL = ""; //请求后台接口地址

    public static String getH5LoginUrl() {
        return REQUEST_URL + "/h5/";
    }

    public static String getH5SettingUrl() {
        return REQUEST_URL + "/h5/#/pages/settings/index";
    }
}
