/*
 * Serializable request holding a client id and secret pair.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class GetAppTokenParam implements java.io.Serializable {
    public String client_id;
    public String client_secret;
}
