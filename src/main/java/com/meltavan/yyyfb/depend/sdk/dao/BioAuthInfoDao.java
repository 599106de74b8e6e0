/*
 * Stores a single biometric-auth record through LitePal. save deletes every stored row before
 * inserting, so after it succeeds the table holds only the new row. The two readers take the first
 * row they find.
 */
package com.meltavan.yyyfb.depend.sdk.dao;

import com.meltavan.yyyfb.depend.sdk.entity.daoentity.BioAuthInfo;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;
import com.meltavan.yyyfb.depend.sdk.util.ListUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

import java.util.List;

/**
 * Desc:身份信息数据库操作类
 */
public class BioAuthInfoDao {

    /**
     * Returns the first row whose uid matches, or null when uid is empty or nothing matches.
     */
    public static BioAuthInfo getBioAuthInfo(String uid) {
        if (StringUtil.isEmpty(uid)) {
            return null;
        }
        List<BioAuthInfo> bioAuthInfos = LitePal.where("uid = ? ", uid).find(BioAuthInfo.class);
        if (!ListUtil.isNullOrEmpty(bioAuthInfos)) {
            return bioAuthInfos.get(0);
        }
        return null;
    }

    /**
     * Reads the password from the first stored row, whatever its uid, and returns an empty string
     * when the table has no rows.
     */
    public static String getPassword() {
        List<BioAuthInfo> bioAuthInfos = LitePal.findAll(BioAuthInfo.class);
        if (ListUtil.isNullOrEmpty(bioAuthInfos)) {
            return "";
        }
        return bioAuthInfos.get(0).password;
    }

    public static boolean save(BioAuthInfo info) {
        if (info == null) {
            return false;
        }
        // The table is cleared before the insert. If info.save() then fails, the old row is
        // already gone and the table is left empty.
        LitePal.deleteAll(BioAuthInfo.class);
        return info.save();
    }

    public static void clear() {
        LitePal.deleteAll(BioAuthInfo.class);
    }
}
