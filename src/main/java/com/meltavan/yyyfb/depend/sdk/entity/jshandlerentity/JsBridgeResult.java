/*
 * Generic bridge reply: a success flag, a message and typed data.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class JsBridgeResult<T> {
    public boolean success;
    public String msg;
    public T data;
}
