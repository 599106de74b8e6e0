/*
 * Process-wide string store in the private "depend_sdk" preferences file. init must run first,
 * because before it reads return the default and writes are dropped.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();
    public SharedPreferences preferences;

    public static SharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Taking the application context means the stored preferences do not depend on an
        // Activity's lifetime.
        preferences = context.getApplicationContext().getSharedPreferences("depend_sdk", Context.MODE_PRIVATE);
    }

    /** def before init. */
    public String get(String key, String def) {
        return preferences == null ? def : preferences.getString(key, def);
    }

    public void put(String key, String value) {
        if (preferences != null) {
            // apply writes to disk asynchronously, while the new value is readable at once.
            preferences.edit().putString(key, value).apply();
        }
    }
}
