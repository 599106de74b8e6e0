// Stand-in for LitePal's entity base class (org.litepal.crud.LitePalSupport, not on Maven Central).
package com.meltavan.yyyfb.depend.sdk.litepal.crud;

import com.meltavan.yyyfb.depend.sdk.litepal.LitePal;

import java.util.Arrays;

public class LitePalSupport {

    public boolean save() {
        // Only success is reported here, whereas LitePal also gives the saved object the id of its
        // new row.
        return LitePal.database(getClass()).insert(getClass().getSimpleName().toLowerCase(), null, values(false)) != -1;
    }

    /** Writes only the fields that differ from their defaults, as LitePal does. */
    public int updateAll(String... conditions) {
        String where = conditions.length == 0 ? null : conditions[0];
        String[] args = conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        android.content.ContentValues values = values(true);
        if (values.size() == 0) return 0;
        return LitePal.database(getClass()).update(getClass().getSimpleName().toLowerCase(), values, where, args);
    }

    private android.content.ContentValues values(boolean onlySet) {
        android.content.ContentValues values = new android.content.ContentValues();
        try {
            for (java.lang.reflect.Field f : LitePal.columns(getClass())) {
                Object v = f.get(this);
                boolean unset = v == null || Boolean.FALSE.equals(v) || (v instanceof Number && ((Number) v).longValue() == 0);
                if (onlySet && unset) continue;
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), String.valueOf(v));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
