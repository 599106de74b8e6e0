/*
 * Bridge argument that carries only the recordId of an enterprise login record.
 */
package com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity;

public class DeleteEnterpriseLoginInfo {
    public String recordId;
}
