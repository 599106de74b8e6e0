/*
 * Serializable request for the server auth step, with the app token, uuid, client auth string and
 * three type fields.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class ServerAuthParam implements java.io.Serializable {
    public String appToken;
    public String relatedType;
    public String uuid;
    public String str_client_auth;
    public String user_type;
    public String post_type;
    public String login_type;
}
