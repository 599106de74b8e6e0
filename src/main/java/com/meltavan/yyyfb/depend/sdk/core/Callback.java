/*
 * Single-method interface through which a typed DependResult is delivered.
 */
package com.meltavan.yyyfb.depend.sdk.core;

public interface Callback<T> {
    void onResponse(DependResult<T> result);
}
