package com.meltavan.yyyfb.depend.sdk.util;

/**
 * Development overrides of the H5 pages; empty means the pages under Setting.REQUEST_URL.
 */
public class ConstUtil {
    public static String DEV_H5_LOGIN_URL = "";
    public static String DEV_H5_SETTING_URL = "";
}
