/*
 * Holds the fields of a server reply; fromJson parses with JsonUtil and returns null instead of
 * throwing.
 */
package ifaa.model;

import ifaa.util.JsonUtil;

/**
 * The server's JSON answer. code "0000" is success; msg then holds the Base64 TEE payload.
 */
public class AuthResponse {
    public String code;
    public String msg;
    public String action;
    public String token;
    public String signature;
    public String nonce;

    public static AuthResponse fromJson(String json) {
        try {
            // Any exception from JsonUtil yields null, so callers must check the result before
            // reading code.
            return JsonUtil.parseObject(json, AuthResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public String getAction() { return action; }
    public String getToken() { return token; }
    public String getSignature() { return signature; }
    public String getNonce() { return nonce; }
}
