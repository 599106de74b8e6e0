/*
 * Answer for the SDK caller: a numeric code, a message and a typed payload.
 */
package com.meltavan.yyyfb.depend.sdk.core;

public class DependResult<T> {
    public int code;
    public String msg;
    public T data;
}
