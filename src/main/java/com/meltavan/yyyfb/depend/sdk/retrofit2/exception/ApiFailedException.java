package com.meltavan.yyyfb.depend.sdk.retrofit2.exception;

/**
 * A failed gateway call: the gateway's code and message, or one of DependMessage's.
 */
public class ApiFailedException extends RuntimeException {
    public final int code;

    public ApiFailedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
