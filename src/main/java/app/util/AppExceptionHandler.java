/*
 * Builds one process-wide coroutine exception handler that logs each uncaught coroutine exception
 * and records it with Crashlytics. It also pairs that handler with the IO and Default dispatchers
 * as ready-made contexts. All three objects are created once in the static initializer, and the
 * shared INSTANCE exposes the handler.
 */
package app.util;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlin.coroutines.CoroutineContext;

public final class AppExceptionHandler {

    public static final AppExceptionHandler INSTANCE = new AppExceptionHandler();

    @SuppressLint("LogNotTimber")
    private static final CoroutineExceptionHandler errorHandler;
    private static final CoroutineContext ioScope;
    private static final CoroutineContext defaultScope;

    static {
        // Every exception passed to handleException() is logged and also recorded with Crashlytics.
        class ErrorLogger extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler {
            /**
             * The handler is registered under CoroutineExceptionHandler.Key so that coroutines
             * find it when they look up an exception handler in their context.
             */
            public ErrorLogger(CoroutineExceptionHandler.Key key) {
                super(key);
            }

            @Override
            public void handleException(CoroutineContext coroutineContext, Throwable exception) {
                LogUtils.e(exception);
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }

        errorHandler = new ErrorLogger(CoroutineExceptionHandler.Key);
        // Adding the handler to a dispatcher yields a context holding both, so coroutines launched
        // with it run on that dispatcher and report failures here.
        ioScope = Dispatchers.getIO().plus(errorHandler);
        defaultScope = Dispatchers.getDefault().plus(errorHandler);
    }

    private AppExceptionHandler() {
    }


    public final CoroutineExceptionHandler getErrorHandler() {
        return errorHandler;
    }

}
