/*
 * Per-user LitePal row, which BioAuthRemindDao replaces, holding a skipRemind flag.
 */
package com.meltavan.yyyfb.depend.sdk.entity.daoentity;

import com.meltavan.yyyfb.depend.sdk.litepal.crud.LitePalSupport;

public class BioAuthRemind extends LitePalSupport {
    public String uid;
    public boolean skipRemind;
}
