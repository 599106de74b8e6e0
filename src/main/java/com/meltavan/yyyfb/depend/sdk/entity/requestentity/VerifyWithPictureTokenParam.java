/*
 * Serializable request for the picture-token face comparison. VerifyWithPictureTokenActivity puts
 * the Base64 live photo in pictureFile, and all the date fields are kept as plain Strings.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class VerifyWithPictureTokenParam implements java.io.Serializable {
    public String appToken;
    public String fullName;
    public String nationality;
    public String idCardType;
    public String idCard;
    public String verifyToken;
    public String token;
    public String effDate;
    public String expDate;
    public String startDate;
    public String endDate;
    public String pictureFile;
}
