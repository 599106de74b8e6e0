// Stand-in for the Baidu map SDK's native MD5 helper (libBaiduMapSDK JNI), done in Java.
package com.baidu.mapsdkplatform.comjni.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JNIMD5 {
    public static String getSignMD5String(String params) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(params.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Encodes each value of a "k=v&k2=v2" string, keeping the keys and separators. */
    public static String encodeUrlParamsValue(String params) {
        StringBuilder out = new StringBuilder();
        for (String pair : params.split("&", -1)) {
            if (out.length() > 0) out.append('&');
            int eq = pair.indexOf('=');
            try {
                out.append(eq < 0 ? pair : pair.substring(0, eq + 1) + URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return out.toString();
    }
}
