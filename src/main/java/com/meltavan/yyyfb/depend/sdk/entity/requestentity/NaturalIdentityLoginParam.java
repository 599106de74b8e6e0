/*
 * Serializable request for natural identity login. NaturalIdentityLoginActivity puts the Base64
 * live photo into face_picture.
 */
package com.meltavan.yyyfb.depend.sdk.entity.requestentity;

public class NaturalIdentityLoginParam implements java.io.Serializable {
    public String appToken;
    public String card_type;
    public String id_card;
    public String full_name;
    public String nationality;
    public String face_picture;
}
