/*
 * Checks each raw response body string. It parses the body into a DependResponse and returns the
 * original string when the code is accepted; otherwise it throws ApiFailedException, so downstream
 * code sees only accepted bodies.
 */
package com.meltavan.yyyfb.depend.sdk.api;

import com.meltavan.yyyfb.depend.sdk.api.base.DependResponse;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.ApiFailedException;
import com.meltavan.yyyfb.depend.sdk.util.ResponseUtil;

import io.reactivex.functions.Function;

public class CheckMapFunction implements Function<String, String> {

    @Override
    public String apply(String body) {
        DependResponse response = ResponseUtil.getDependResponse(body);
        // A body that ResponseUtil cannot turn into a DependResponse gives null and is reported
        // with the HTTP_RESPONSE_EXCEPTION code and the raw body as the message.
        if (response == null) {
            throw new ApiFailedException(DependMessage.HTTP_RESPONSE_EXCEPTION.getCode(), body);
        }
        if (isSuccessCode(response.code)) {
            return body;
        } else {
            throw new ApiFailedException(response.code, response.msg);
        }

    }

    /**
     * Exactly three codes pass: 1000, 4993 and 4994. Any other code, for example 1001, becomes
     * ApiFailedException(1001, msg).
     */
    private boolean isSuccessCode(int code) {
        return 1000 == code || 4993 == code || 4994 == code;
    }
}
