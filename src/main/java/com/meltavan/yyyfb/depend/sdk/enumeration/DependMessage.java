/*
 * Defines shared result codes with Chinese messages, grouped by thousands: 0 for success, -1000s
 * network, -2000 parameters, -3000s liveness detection, -4000s co-signing and -5000s JS/plugin
 * errors. There is no lookup by code; callers read code and msg directly off a constant.
 */
package com.meltavan.yyyfb.depend.sdk.enumeration;

/**
 * 本框架统一的提示code
 */
public enum DependMessage {
    /**************************成功*********************************/
    SUCCESS(0, "成功"),
    /**************************网络*********************************/
    HTTP_REQUEST_EXCEPTION(-1000, "网络异常"),
    HTTP_RESPONSE_EXCEPTION(-1001, "网络请求结果异常"),

    /**************************参数*********************************/
    PARAM_EXCEPTION(-2000, "参数错误"),

    /**************************活体检测*********************************/
    LIVE_DETECT_CANCEL(-3000, "检测被中断"),
    LIVE_DETECT_RESULT_NULL(-3001,"活体检测结果为空"),

    /**************************协签*********************************/
    XT_SIGN_ERROR(-4000, "协签失败"),
    XT_SIGN_NO_CERT(-4001, "无证书"),

    /**************************插件*********************************/
    JS_CALL_HANDLER_EXCEPTION(-5000, "JS调用Handler异常"),
    JS_SAVE_EXCEPTION(-5001, "JS存储数据异常"),
    JS_H5_CANCEL(-5002, "H5取消操作"),

    /**
     * This lone semicolon ends the constant list, so the trailing comma after JS_H5_CANCEL stays
     * legal and new constants can be appended above it.
     */
    ;

    public int code;
    public String msg;

    DependMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
