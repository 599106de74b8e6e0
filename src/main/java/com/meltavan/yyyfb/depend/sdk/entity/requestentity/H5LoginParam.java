/*
 * Serializable request that carries only the app token.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class H5LoginParam implements java.io.Serializable {
    public String appToken;
}
