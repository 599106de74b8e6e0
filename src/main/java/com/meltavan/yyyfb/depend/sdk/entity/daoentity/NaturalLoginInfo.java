/*
 * LitePal row for a natural-person login record: its ids, full name and a long loginTime.
 */
package com.meltavan.yyyfb.depend.sdk.entity.daoentity;

import com.meltavan.yyyfb.depend.sdk.litepal.crud.LitePalSupport;

public class NaturalLoginInfo extends LitePalSupport {
    public String recordId;
    public String identity;
    public String fullName;
    public long loginTime;
}
