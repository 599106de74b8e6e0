package com.meltavan.yyyfb.depend.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltavan.yyyfb.depend.sdk.api.base.DependResponse;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads the gateway reply: {code, msg, zipType, datagram} with the datagram sealed as RequestUtil
 * seals requests.
 */
public class ResponseUtil {

    /** null when the body is not a JSON object with a code. */
    public static DependResponse getDependResponse(String body) {
        try {
            JSONObject json = JSON.parseObject(body);
            if (json == null || !json.containsKey("code")) {
                return null;
            }
            DependResponse response = new DependResponse();
            response.putAll(json);
            response.code = json.getIntValue("code");
            response.msg = json.getString("msg");
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    /** The payload as the given type; null when absent or not of that shape. */
    public static <T> T getDatagram(String body, Type type) {
        try {
            DependResponse response = getDependResponse(body);
            if (response == null || StringUtil.isEmpty(response.getString("datagram"))) {
                return null;
            }
            byte[] plain = RequestUtil.open(response.getString("datagram"));
            if (GZipUtils.zip.equals(response.getString("zipType"))) {
                plain = GZipUtils.decompress(plain);
            }
            return JSON.parseObject(new String(plain, StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            return null;
        }
    }
}
