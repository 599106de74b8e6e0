/*
 * SQLiteOpenHelper wrapper at schema version 1 that runs raw SQL strings. execute handles
 * statements without results, and query returns the rows of a select as maps from column name to
 * text.
 */
package app.bridge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDatabaseHelper extends SQLiteOpenHelper {

    public LocalDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * No tables are created here, so the schema exists only through statements passed to execute.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void execute(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Every column is read with getString, so numbers come back as text and SQL NULL as null.
     * Columns sharing a name collapse into one key, and a query with no rows gives an empty list.
     */
    public List<Map> query(String sql) {
        List<Map> list = new ArrayList<Map>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);

        String[] columns = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            Map map = new HashMap();
            for (int i = 0; i < columns.length; i++) {
                String columnName = columns[i];
                String value = cursor.getString(cursor.getColumnIndex(columnName));
                map.put(columnName, value);
            }
            list.add(map);
        }
        cursor.close();
        return list;
    }

}
