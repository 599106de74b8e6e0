/*
 * Bridge argument that carries only the recordId of a natural login record.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class DeleteNaturalLoginInfo {
    public String recordId;
}
