/*
 * Appends timestamped lines to an in-memory buffer and to logcat, and can append single lines to
 * sdkInfo.log under the static logDirectory. All state is static, so every caller shares one
 * buffer and one directory. debug, info, warn and error all build the same "[time]---> text" line.
 * getLogDirectory only computes a path and does not store it in logDirectory.
 */
package app.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.time.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Logger2 {
    public static final String TAG = "simpleifaa";
    public static String logDirectory;
    /**
     * Grows without limit until clearLogBuffer replaces it; initSimple clears it at the start of
     * every run.
     */
    public static StringBuilder logBuffer = new StringBuilder();

    public static void writeToFile(String info) {
        FileOutputStream fos = null;
        BufferedWriter bfw = null;
        // With no directory set, the line is dropped silently.
        if (logDirectory == null) {
            return;
        }
        String filePath = logDirectory + "/sdkInfo.log";
        File file = new File(logDirectory);
        if (!file.exists()) {
            // The result of mkdirs is not checked; if it fails, the FileOutputStream below throws
            // and the error is logged.
            file.mkdirs();
        }
        try {
            // Append mode, so each call adds one line after the existing content.
            fos = new FileOutputStream(filePath, true);
            bfw = new BufferedWriter(new OutputStreamWriter(fos));
            bfw.write(info + "\n");
        } catch (IOException e) {
            // Write failures only reach the buffer and logcat and are never rethrown to the
            // caller.
            error("MyLog write2File error:" + e.getMessage());
        } finally {
            try {
                // Closing the writer also closes fos. The second close is then a no-op.
                if (bfw != null) {
                    bfw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e2) {
                error("MyLog write2File error:" + e2.getMessage());
            }
        }
    }

    public static void init(Context context) {
    }

    public static void clearLogBuffer() {
        // Replaces the builder object rather than emptying it.
        logBuffer = new StringBuilder();
    }

    public static void debug(String text) {
        String line = "[" + DateUtils.getCurrentTime() + "]---> " + text;
        logBuffer.append(line + "\n");
        Log.w(TAG, line);
    }

    public static void info(String text) {
        String line = "[" + DateUtils.getCurrentTime() + "]---> " + text;
        logBuffer.append(line + "\n");
        Log.i(TAG, line);
    }

    public static void warn(String text) {
        String line = "[" + DateUtils.getCurrentTime() + "]---> " + text;
        logBuffer.append(line + "\n");
        Log.w(TAG, line);
    }

    public static void error(String text) {
        String line = "[" + DateUtils.getCurrentTime() + "]---> " + text;
        Log.e(TAG, line);
        logBuffer.append(line + "\n");
    }

    public static String getLogBuffer() {
        return logBuffer.toString();
    }

    public static String getLogDirectory(Context context) {
        File externalFilesDir;
        // Non-removable external storage gives the app's external files directory; removable
        // storage falls back to internal storage.
        if (!Environment.isExternalStorageRemovable()) {
            externalFilesDir = context.getExternalFilesDir(null);
        } else {
            externalFilesDir = context.getFilesDir();
        }
        // Returns null when the chosen directory is unavailable.
        return externalFilesDir != null ? externalFilesDir.getPath() : null;
    }
}
