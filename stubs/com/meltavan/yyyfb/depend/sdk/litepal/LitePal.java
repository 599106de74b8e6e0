// Stand-in for LitePal (org.litepal, repackaged; not on Maven Central): one SQLite table per entity class,
// columns from its public fields; conditions are the callers' SQL with values as parameters.
package com.meltavan.yyyfb.depend.sdk.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        if (db == null) {
            // The database here has a fixed name and version 1, with empty create and upgrade
            // steps, unlike LitePal, which takes its name, version and mapped classes from its
            // litepal.xml configuration.
            db = new SQLiteOpenHelper(context.getApplicationContext(), "depend_sdk.db", null, 1) {
                @Override public void onCreate(SQLiteDatabase d) {}
                @Override public void onUpgrade(SQLiteDatabase d, int o, int n) {}
            }.getWritableDatabase();
            tables.clear();
        }
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery limit(int limit) {
        return new FluentQuery().limit(limit);
    }

    public static FluentQuery order(String order) {
        return new FluentQuery().order(order);
    }

    public static <T> List<T> findAll(Class<T> type) {
        return new FluentQuery().find(type);
    }

    public static int deleteAll(Class<?> type, String... conditions) {
        String where = conditions.length == 0 ? null : conditions[0];
        return database(type).delete(table(type), where, args(conditions));
    }

    static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only public non-static fields become columns here, whereas LitePal also maps private
        // fields.
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) fields.add(f);
        }
        return fields;
    }

    public static synchronized SQLiteDatabase database(Class<?> type) {
        if (db == null) throw new IllegalStateException("LitePal.initialize was not called");
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                Class<?> t = f.getType();
                sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT" : t == double.class || t == float.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    static <T> T read(Cursor c, Class<T> type) throws Exception {
        T entity = type.getDeclaredConstructor().newInstance();
        for (Field f : columns(type)) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) continue;
            Class<?> t = f.getType();
            // A float field keeps its default here even though its column is REAL, while LitePal
            // reads floats back.
            if (t == String.class) f.set(entity, c.getString(i));
            else if (t == long.class) f.setLong(entity, c.getLong(i));
            else if (t == int.class) f.setInt(entity, c.getInt(i));
            else if (t == boolean.class) f.setBoolean(entity, c.getInt(i) != 0);
            else if (t == double.class) f.setDouble(entity, c.getDouble(i));
        }
        return entity;
    }
}
