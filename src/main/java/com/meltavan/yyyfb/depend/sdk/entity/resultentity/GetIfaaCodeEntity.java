/*
 * Reply holder with a single appCode String.
 */
package com.meltavan.yyyfb.depend.sdk.entity.resultentity;

public class GetIfaaCodeEntity {
    public String appCode;
}
