/*
 * Keeps one Context in a public static field; callers assign the field directly and read it back
 * through the getter.
 */
package app.network2;

import android.content.Context;

public class AppContextHolder {
    public static Context appContext;

    public AppContextHolder() {
        super();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
