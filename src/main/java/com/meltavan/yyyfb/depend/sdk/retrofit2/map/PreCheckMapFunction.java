/*
 * Passes a JSON response body through unchanged after reading its code field with Gson. When the
 * code equals "9999", the body is parsed a second time with an Integer data type and that value is
 * cast to int. Any exception from either parse or the cast is thrown out of apply, so it becomes
 * an error in the stream that applies this function.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2.map;

import com.meltavan.yyyfb.depend.sdk.retrofit2.JsonResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Function;

public class PreCheckMapFunction implements Function<String, String> {

    @Override
    public String apply(String body) {
        Gson gson = new Gson();
        JsonResponse jsonResponse = gson.fromJson(body, JsonResponse.class);
        if ("9999".equals(jsonResponse.code)) {
            jsonResponse = gson.fromJson(body, new TypeToken<JsonResponse<Integer>>() {
            }.getType());
            // the value is only unboxed, not used further
            int i = (int) jsonResponse.data;
        }
        return body;
    }
}
