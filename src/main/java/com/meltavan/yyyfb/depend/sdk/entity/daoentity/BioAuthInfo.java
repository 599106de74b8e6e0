/*
 * LitePal row that holds a user's uid, mobile, password and real name as Strings.
 */
package com.meltavan.yyyfb.depend.sdk.entity.daoentity;

import com.meltavan.yyyfb.depend.sdk.litepal.crud.LitePalSupport;

public class BioAuthInfo extends LitePalSupport {
    public String uid;
    public String mobile;
    public String password;
    public String realName;
}
