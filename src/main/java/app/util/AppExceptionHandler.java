package app.util;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ei.b1_2;
import ei.k0_2;
import context.g_2;

/**
 * Singleton. The private constructor leaves INSTANCE as the only instance.
 */
public final class AppExceptionHandler {

    public static final AppExceptionHandler INSTANCE = new AppExceptionHandler();

    @SuppressLint("LogNotTimber")
    private static final k0_2 errorHandler;
    private static final g_2 ioScope;
    private static final g_2 defaultScope;

    static {
        // Every exception passed to y() is logged and also recorded with Crashlytics.
        class ErrorLogger extends kh.a_2 implements k0_2 {
            public ErrorLogger(k0_2.a_2 key) {
                super(key);
            }

            @Override
            public void y(g_2 coroutineContext, Throwable exception) {
                LogUtils.e(exception);
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }

        // One handler instance is shared by both scopes, so their errors are reported the same
        // way.
        errorHandler = new ErrorLogger(k0_2.k);
        ioScope = b1_2.b().l0(errorHandler);
        defaultScope = b1_2.c().l0(errorHandler);
    }

    private AppExceptionHandler() {
    }


    public final k0_2 getErrorHandler() {
        return errorHandler;
    }

}
