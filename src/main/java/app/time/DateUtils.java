/*
 * Formats the current time with milliseconds, using a new formatter on each call.
 */
package app.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
}
