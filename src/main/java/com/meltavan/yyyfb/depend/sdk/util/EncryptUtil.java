/*
 * Computes an HMAC-SHA256 of a text with a key and returns it as uppercase hex. Both strings are
 * turned into bytes with the platform default charset. byte2hex then turns the 32-byte MAC into 64
 * hex characters. An algorithm or key error gives "" instead of an exception.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static String HMacSHA256Encrypt(String encryptText, String encryptKey) {
        String str = "";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(encryptKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // doFinal signs the whole text in one pass; the result goes to byte2hex.
            str = byte2hex(mac.doFinal(encryptText.getBytes()));
        } catch (NoSuchAlgorithmException | InvalidKeyException ex) {
        }

        return str;
    }

    public static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        // A null array skips the loop and yields "".
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Masking with 0xFF keeps bytes in 0..255; without it, byte -1 would become "ffffffff"
            // instead of "ff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single digits so each byte is two characters; for example 0x0A gives "a", then
            // "0a", then "0A".
            if (hex.length() == 1) {
                sign.append('0');
            }
            sign.append(hex);
        }
        return sign.toString().toUpperCase();
    }


}
