/*
 * Bridge payload with two biometric support flags and an access token.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class InitPage {
    public boolean supportTouchID;
    public boolean supportFaceID;
    public String access_token;
}
