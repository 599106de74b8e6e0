/*
 * Exposes version and module name strings as constants, each also returned by a static getter.
 */
package app.map.msg;

/**
 * SDK版本信息
 */

public class SdkInfo {
    public static final String sdkVersion = "5_3_2";

    public static final String baseModuleName = "baidumapapi_base";

    /**
     * Folded at compile time: the prefix joined with sdkVersion ends in v5_3_2.
     */
    public static final String sdkFullName = "BaiduMapSDK_base_v" + sdkVersion;

    public static String getSdkFullName() {
        return sdkFullName;
    }

    public static String getBaseModuleName() {
        return baseModuleName;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

}
