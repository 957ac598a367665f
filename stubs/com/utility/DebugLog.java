// Stand-in for the vendor's utility library com.utility, written from its callers in this app.
package com.utility;

import android.util.Log;

/**
 * Debug logging. Callers pass only a message or a Throwable: the tag is the calling class and the
 * message starts with the calling method and line. Nothing is logged while DEBUG is off;
 * BaseApplication sets it at start.
 */
public class DebugLog {

    public static boolean DEBUG = false;

    public static void logd(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void logi(String message) {
        log(Log.INFO, message, null);
    }

    public static void loge(String message) {
        log(Log.ERROR, message, null);
    }

    public static void loge(Throwable throwable) {
        log(Log.ERROR, String.valueOf(throwable), throwable);
    }

    private static void log(int priority, String message, Throwable throwable) {
        if (!DEBUG) {
            return;
        }
        // [0] this method, [1] logd/logi/loge, [2] the caller
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String tag = "DebugLog";
        String text = String.valueOf(message);
        if (stack.length > 2) {
            StackTraceElement caller = stack[2];
            String className = caller.getClassName();
            tag = className.substring(className.lastIndexOf('.') + 1);
            text = caller.getMethodName() + ":" + caller.getLineNumber() + ": " + text;
        }
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text);
    }
}
