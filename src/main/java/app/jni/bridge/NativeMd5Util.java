/*
 * Static pass-throughs that hand a string to the native JNIMD5 helpers, one for signing and one
 * for encoding a URL parameter value.
 */
package app.jni.bridge;

import com.baidu.mapsdkplatform.comjni.util.JNIMD5;

public class NativeMd5Util {

    public static String getSignMD5String(String params) {
        return JNIMD5.getSignMD5String(params);
    }

    public static String encodeUrlParamsValue(String params) {
        return JNIMD5.encodeUrlParamsValue(params);
    }

}
