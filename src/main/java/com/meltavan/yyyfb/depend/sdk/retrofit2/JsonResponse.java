/*
 * Generic reply holder with a String code and typed data.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

public class JsonResponse<T> {
    public String code;
    public T data;
}
