/*
 * Builds the signed request body for the gateway and supplies the seal/open pair that ResponseUtil
 * reuses for replies. getDependRequest serialises with Gson, chooses gzip by size, seals, then
 * signs. cipher passes data through untouched while Setting.ENCRYPT_KEY is empty, so seal then
 * only Base64-encodes.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.GsonBuilder;
import com.meltavan.yyyfb.depend.sdk.core.Setting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request envelope: the parameter object as JSON, gzipped when large (zipType), encrypted with
 * Setting.ENCRYPT_KEY when one is set (encryptType), Base64 in "datagram", signed with
 * Setting.SIGN_KEY over datagram + timestamp.
 */
public class RequestUtil {
    /**
     * Byte threshold: JSON longer than 1024 UTF-8 bytes is gzipped, so exactly 1024 bytes goes out
     * uncompressed.
     */
    public static final int ZIP_LIMIT = 1024;

    public static String getEncryptXDeviceInfo() {
        // Sealed the same way as a datagram, but never zipped or signed.
        return seal(new GsonBuilder().disableHtmlEscaping().create().toJson(DeviceManager.deviceInfoResult).getBytes(StandardCharsets.UTF_8));
    }

    public static JSONObject getDependRequest(Object param) {
        return getDependRequest(param, null);
    }

    public static JSONObject getDependRequest(Object param, String accessToken) {
        // HTML escaping is off, so characters such as < and = stay literal in the JSON.
        byte[] json = new GsonBuilder().disableHtmlEscaping().create().toJson(param).getBytes(StandardCharsets.UTF_8);
        boolean zip = json.length > ZIP_LIMIT;
        // Compression happens before encryption, so a reader must open first and then decompress.
        String datagram = seal(zip ? GZipUtils.compress(json) : json);
        String timestamp = String.valueOf(System.currentTimeMillis());
        JSONObject request = new JSONObject();
        request.put("zipType", zip ? GZipUtils.zip : GZipUtils.unzip);
        // Uses the same key check that cipher makes, so the flag always matches what seal did.
        request.put("encryptType", StringUtil.isEmpty(Setting.ENCRYPT_KEY) ? "0" : "1");
        request.put("timestamp", timestamp);
        request.put("datagram", datagram);
        // The signature covers the sealed datagram followed by the timestamp string; for example,
        // datagram "abc" with timestamp "42" signs "abc42".
        request.put("signature", sign(datagram + timestamp));
        if (!StringUtil.isEmpty(accessToken)) {
            request.put("access_token", accessToken);
        }
        return request;
    }

    public static String sign(String text) {
        // An empty SIGN_KEY yields an empty signature rather than an error.
        return StringUtil.isEmpty(Setting.SIGN_KEY) ? "" : EncryptUtil.HMacSHA256Encrypt(text, Setting.SIGN_KEY);
    }

    /** Encrypts (when a key is set) and Base64-encodes. */
    public static String seal(byte[] plain) {
        return Base64.encodeToString(cipher(plain, Cipher.ENCRYPT_MODE), Base64.NO_WRAP);
    }

    /** Reverses seal. */
    public static byte[] open(String sealed) {
        return cipher(Base64.decode(sealed, Base64.NO_WRAP), Cipher.DECRYPT_MODE);
    }

    private static byte[] cipher(byte[] data, int mode) {
        if (StringUtil.isEmpty(Setting.ENCRYPT_KEY)) {
            return data;
        }
        try {
            // The AES key is the first 16 bytes of the SHA-256 digest of the configured key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(Setting.ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Failures, such as bad padding on decrypt, are rethrown unchecked;
            // ResponseUtil.getDatagram catches them and returns null.
            throw new IllegalStateException("cipher failed: " + e.getMessage(), e);
        }
    }
}
