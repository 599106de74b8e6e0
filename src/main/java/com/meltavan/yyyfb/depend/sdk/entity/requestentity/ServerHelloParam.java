/*
 * Serializable request holding the app token and a hello string.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class ServerHelloParam implements java.io.Serializable {
    public String appToken;
    public String server_client_hello;
}
