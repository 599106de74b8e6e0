/*
 * Keeps a login history of enterprise accounts keyed by the identity and creditCode pair.
 * saveOrUpdate either inserts a new row, stamping loginTime and a random recordId, or only
 * refreshes loginTime on the rows that already match the pair. query reads the history back newest
 * first, and deleteByRecordId removes one entry by the recordId assigned at insert.
 */
package com.meltavan.yyyfb.depend.sdk.dao;

import com.meltavan.yyyfb.depend.sdk.entity.daoentity.EnterpriseLoginInfo;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;
import com.meltavan.yyyfb.depend.sdk.util.ListUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

import java.util.List;
import java.util.UUID;

/**
 * Desc:企业登录信息数据库操作类
 */
public class EnterpriseLoginInfoDao {

    /**
     * Returns up to size rows sorted by loginTime in descending order, so the most recent login
     * comes first.
     */
    public static List<EnterpriseLoginInfo> query(int size) {
        return LitePal.limit(size)
                .order("loginTime desc")
                .find(EnterpriseLoginInfo.class);
    }

    public static boolean saveOrUpdate(EnterpriseLoginInfo info) {
        if (info == null) {
            return false;
        }
        // Both key fields must be non-empty, otherwise nothing is written and false is returned.
        if (StringUtil.isEmpty(info.identity) ||
                StringUtil.isEmpty(info.creditCode)) {
            return false;
        }
        List<EnterpriseLoginInfo> list = LitePal.where("identity = ? and creditCode = ?",
                info.identity, info.creditCode)
                .find(EnterpriseLoginInfo.class);
        if (ListUtil.isNullOrEmpty(list)) {
            info.loginTime = System.currentTimeMillis();
            info.recordId = UUID.randomUUID().toString();
            return info.save();
        } else {
            // Only the fresh bean's loginTime is set and written; no other value from info is
            // copied into the existing rows.
            EnterpriseLoginInfo bean = new EnterpriseLoginInfo();
            bean.loginTime = System.currentTimeMillis();
            int row = bean.updateAll("identity = ? and creditCode = ?",
                    info.identity, info.creditCode);
            // Returns true when at least one matching row was updated.
            return row != 0;
        }
    }

    /**
     * Returns the number of rows deleted, which is zero when no row has that recordId.
     */
    public static int deleteByRecordId(String recordId) {
        return LitePal.deleteAll(EnterpriseLoginInfo.class,"recordId = ?", recordId);
    }
}
