/*
 * Bridge reply holding an enable flag and the stored real name.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class QueryBioLoginResult {
    public boolean enable;
    public String realName;
}
