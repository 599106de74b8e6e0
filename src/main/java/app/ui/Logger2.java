/*
 * Static wrappers around android.util.Log that write only while the shared enabled flag is true.
 * Most of them prefix their arguments with an empty string, so a null tag or message is logged as
 * the text null. The long names such as debug and error just forward to the short ones.
 */
package app.ui;

import android.util.Log;

public class Logger2 {
    /**
     * Public and mutable; setting it to false silences every method here at once.
     */
    public static boolean enabled = true;

    public static void wtf(String tag, String str) {
        if (enabled) {
            Log.wtf("" + tag, "" + str);
        }
    }

    public static void d(String tag, String str) {
        if (enabled) {
            Log.d("" + tag, "" + str);
        }
    }

    public static void v(String tag, String str) {
        if (enabled) {
            Log.v("" + tag, "" + str);
        }
    }

    public static void i(String tag, String str) {
        if (enabled) {
            Log.i("" + tag, "" + str);
        }
    }

    public static void w(String tag, String str) {
        if (enabled) {
            Log.w("" + tag, "" + str);
        }
    }

    public static void e(String tag, String str) {
        if (enabled) {
            Log.e("" + tag, "" + str);
        }
    }

    /**
     * Unlike the other methods, this one passes tag and message through unchanged.
     */
    public static void w(String tag, String str, Throwable t) {
        if (enabled) {
            Log.w(tag, str, t);
        }
    }

    public static void e(String tag, String str, Throwable t) {
        if (enabled) {
            Log.e("" + tag, "" + str, t);
        }
    }

    /**
     * Logs the full stack trace text under a fixed tag instead of a caller-supplied one.
     */
    public static void logException(Throwable throwable) {
        if (enabled) {
            String stacktrace = Log.getStackTraceString(throwable);
            Log.e("Exception-error", stacktrace);
        }
    }

    public static void debug(String tag, String str) {
        d(tag, str);
    }

    public static void info(String tag, String str) {
        i(tag, str);
    }

    public static void log(String tag, String str) {
        i(tag, str);
    }

    public static void warning(String tag, String str) {
        w(tag, str);
    }

    public static void error(String tag, String str) {
        e(tag, str);
    }

    public static void errorWithThrowable(String tag, String str, Throwable t) {
        e(tag, str, t);
    }
}
