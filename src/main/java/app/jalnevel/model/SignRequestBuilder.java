/*
 * Builds the JSON request text; the query's fields become the params object under Gson's default
 * settings, which drop null fields.
 */
package app.jalnevel.model;

import com.google.gson.JsonObject;
import com.google.gson.Gson;

/**
 * 移动盾接口请求体：{"method": 方法名, "params": 查询参数}
 */
public class SignRequestBuilder {

    public static String build(String method, CertQuery query) {
        JsonObject body = new JsonObject();
        body.addProperty("method", method);
        body.add("params", new Gson().toJsonTree(query));
        return body.toString();
    }
}
