package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

import com.alibaba.fastjson.JSONObject;

public class SendRequest {
    public String urlPath;
    public JSONObject params;
    public PreStep liveDetect;
    public PreStep biometricsAuth;

    /** A step run before the request; its result goes into params under paramName. */
    public static class PreStep {
        public boolean required;
        public String paramName;
    }
}
