package app.auth.core.log;

import android.util.Log;

import app.log.Logger2;

/**
 * Logger of the authenticator parts: the level methods go to app.log.Logger2, exceptions to logcat.
 */
public class AuthLogger {
    public static final String TAG = "IfaaAuth";

    public static void debug(String msg) {
        Logger2.debug(msg);
    }

    public static void error(String msg) {
        Logger2.error(msg);
    }

    public static void warn(String tag, String msg) {
        Logger2.warn(tag + ": " + msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
