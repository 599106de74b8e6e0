/*
 * Bridge argument that carries the uid whose reminder flag is queried.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class QueryBioRemind {
    public String uid;
}
