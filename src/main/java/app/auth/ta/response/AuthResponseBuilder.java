package app.auth.ta.response;

import android.util.Base64;

import java.util.LinkedHashMap;
import java.util.Map;

import app.auth.ta.result.TaResponse;
import ifaa.util.JsonUtil;

/**
 * Wraps the trusted application's TLV answer for the server, in the shape of the request
 * (header + envelope.content in URL-safe Base64) plus the device model.
 */
public class AuthResponseBuilder {
    public static String build(String deviceModel, String header, TaResponse response) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("content", Base64.encodeToString(response.getData(), Base64.URL_SAFE | Base64.NO_WRAP));
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("header", header);
        msg.put("deviceModel", deviceModel);
        msg.put("envelope", envelope);
        return JsonUtil.toJSON(msg);
    }
}
