/*
 * Bridge argument that carries the uid of the user being queried.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class QueryBioLoginParam {
    public String uid;
}
