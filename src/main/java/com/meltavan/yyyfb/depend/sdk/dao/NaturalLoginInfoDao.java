/*
 * Keeps a login history of natural-person accounts keyed by identity alone. The first save inserts
 * a row with the current time and a random recordId; later saves for the same identity only
 * refresh loginTime. query returns the newest entries first, and deleteByRecordId removes one
 * entry by its recordId.
 */
package com.meltavan.yyyfb.depend.sdk.dao;

import com.meltavan.yyyfb.depend.sdk.entity.daoentity.NaturalLoginInfo;
import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;
import com.meltavan.yyyfb.depend.sdk.util.ListUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

import java.util.List;
import java.util.UUID;

/**
 * Desc:自然人登录信息数据库操作类
 */
public class NaturalLoginInfoDao {

    /**
     * Returns at most size rows, ordered by loginTime with the newest first.
     */
    public static List<NaturalLoginInfo> query(int size) {
        return LitePal.limit(size)
                .order("loginTime desc")
                .find(NaturalLoginInfo.class);
    }

    public static boolean saveOrUpdate(NaturalLoginInfo info) {
        if (info == null) {
            return false;
        }
        // An empty identity is rejected with false before any query runs.
        if (StringUtil.isEmpty(info.identity)) {
            return false;
        }
        List<NaturalLoginInfo> list = LitePal.where("identity = ?", info.identity)
                .find(NaturalLoginInfo.class);
        if (ListUtil.isNullOrEmpty(list)) {
            info.loginTime = System.currentTimeMillis();
            info.recordId = UUID.randomUUID().toString();
            return info.save();
        } else {
            // A blank bean carrying only the new timestamp updates every row with this identity;
            // fields passed in info are ignored on this path.
            NaturalLoginInfo bean = new NaturalLoginInfo();
            bean.loginTime = System.currentTimeMillis();
            int row = bean.updateAll("identity = ?", info.identity);
            return row != 0;
        }
    }

    /**
     * Returns the deleted row count, or zero when the recordId is unknown.
     */
    public static int deleteByRecordId(String recordId) {
        return LitePal.deleteAll(NaturalLoginInfo.class,"recordId = ?", recordId);
    }
}
