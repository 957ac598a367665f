package app.log;

import android.util.Log;

import com.utility.DebugLog;

/**
 * Log of the ads and service code under one tag, written only while DebugLog.DEBUG is on, like
 * the rest of the app's debug logging.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void debug(String message) {
        log(Log.DEBUG, message);
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void log(String message) {
        log(Log.DEBUG, message);
    }

    public static void info(String message) {
        log(Log.INFO, message);
    }

    public static void warn(String message) {
        log(Log.WARN, message);
    }

    public static void error(String message) {
        log(Log.ERROR, message);
    }

    public static void error(Throwable throwable) {
        log(Log.ERROR, Log.getStackTraceString(throwable));
    }

    private static void log(int priority, String message) {
        if (DebugLog.DEBUG) {
            Log.println(priority, TAG, String.valueOf(message));
        }
    }
}
