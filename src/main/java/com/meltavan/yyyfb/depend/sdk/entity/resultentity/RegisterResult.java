/*
 * Registration reply that holds only the new userId.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

public class RegisterResult {
    public String userId;
}
