/*
 * Bridge value that carries a single int named maxLimit.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class QueryMaxLimit {
    public int maxLimit;
}
