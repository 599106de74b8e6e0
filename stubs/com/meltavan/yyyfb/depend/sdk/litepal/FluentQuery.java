// Stand-in for LitePal's FluentQuery (org.litepal, not on Maven Central).
package com.meltavan.yyyfb.depend.sdk.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    public String[] conditions;
    public String order;
    public String limit;

    public FluentQuery where(String... conditions) { this.conditions = conditions; return this; }

    public FluentQuery order(String order) { this.order = order; return this; }

    public FluentQuery limit(int limit) { this.limit = String.valueOf(limit); return this; }

    public <T> List<T> find(Class<T> type) {
        List<T> list = new ArrayList<>();
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        try (Cursor c = LitePal.database(type).query(LitePal.table(type), null, where, LitePal.args(conditions), null, null, order, limit)) {
            while (c.moveToNext()) list.add(LitePal.read(c, type));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
