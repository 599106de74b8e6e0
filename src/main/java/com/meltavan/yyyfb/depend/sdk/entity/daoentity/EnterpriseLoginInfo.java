/*
 * LitePal row for an enterprise login record: its ids, credit code, name and a long loginTime.
 */
package com.meltavan.yyyfb.depend.sdk.entity.daoentity;

import com.meltavan.yyyfb.depend.sdk.litepal.crud.LitePalSupport;

public class EnterpriseLoginInfo extends LitePalSupport {
    public String recordId;
    public String identity;
    public String creditCode;
    public String enterpriseName;
    public long loginTime;
}
