/*
 * Reads and writes the per-user BioAuthRemind row through LitePal, keyed on uid. Both methods
 * refuse a null or empty uid. The writer deletes before it saves, so a lookup normally finds at
 * most one row.
 */
package com.meltavan.yyyfb.depend.sdk.dao;

import com.meltavan.yyyfb.depend.sdk.entity.daoentity.BioAuthRemind;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;
import com.meltavan.yyyfb.depend.sdk.util.ListUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

import java.util.List;

public class BioAuthRemindDao {

    /** The stored flag of this user, or null. */
    public static BioAuthRemind getRemindFlagByUID(String uid) {
        if (StringUtil.isEmpty(uid)) {
            return null;
        }
        List<BioAuthRemind> list = LitePal.where("uid = ?", uid).find(BioAuthRemind.class);
        // If several rows still share the uid, the first row LitePal returns is used.
        return ListUtil.isNullOrEmpty(list) ? null : list.get(0);
    }

    /** One row per user: the old one is replaced. */
    public static boolean setBioAuthRemind(BioAuthRemind remind) {
        if (remind == null || StringUtil.isEmpty(remind.uid)) {
            // A missing remind or uid saves nothing and reports false.
            return false;
        }
        LitePal.deleteAll(BioAuthRemind.class, "uid = ?", remind.uid);
        return remind.save();
    }
}
