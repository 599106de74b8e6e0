/*
 * Constants shared by the SDK: the endpoint its requests post to, and the identifiers and flags
 * sent with each request.
 */
package com.garvenia.ccbsharedpursesdk.constant;

/**
 * @ClassName: Constant
 * @Description: 常量
 */
public class Constant {
    public final static String URL = "https://ibsbjstar.ccb.com.cn/";
    /**
     * Built from URL when the class initializes.
     */
    public static String HTTPURL = URL + "CCBIS/ccbMain";

    public static final String USERAGENT = "CCBSDK/1.0";
    public static final String SDK_VERSION = "1.0";
    public final static String APP_TYPE = "1";
    // SDK运行日志开关
    public static final boolean LOG = false;
}
