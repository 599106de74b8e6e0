/*
 * Serializable request holding both an app token and an access token.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class H5SetParam implements java.io.Serializable {
    public String appToken;
    public String accessToken;
}
