/*
 * Serializable request for certificate login, with the app token, mobile, credit code, PIN and
 * related type.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class CertLoginParam implements java.io.Serializable {
    public String appToken;
    public String mobile;
    public String creditCode;
    public String pin;
    public String relatedType;
}
