/*
 * Sends each OkHttp logging line to Android logcat at warning level, under tag "----", prefixed
 * "log: ".
 */
package app.network;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * LogcatLogger.java
 */
public final class LogcatLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(@org.jetbrains.annotations.NotNull String message) {
        Log.w("----","log: " + message);
    }
}
