package com.meltavan.yyyfb.depend.sdk.api.base;

import com.alibaba.fastjson.JSONObject;

/**
 * The gateway reply as a JSON object, with its code and msg also in fields.
 */
public class DependResponse extends JSONObject {
    public int code;
    public String msg;
}
