/*
 * Login reply: a token, a user id and name, and a long expires_in.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

public class LoginResult {
    public String access_token;
    public String user_id;
    public String user_name;
    public long expires_in;
}
