/*
 * Coroutine exception handler that, on SDK 26 and 27 only, passes an uncaught coroutine exception
 * to the thread's uncaught-exception pre-handler, which it finds by reflection on Thread. The
 * reflective lookup runs once and its result, possibly null, is cached in _preHandler. On any
 * other SDK level, or when no pre-handler is found, handleException returns without doing
 * anything.
 */
package crash;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class CrashReportHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds this until the lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    public CrashReportHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private final Method getPreHandler() {
        Object cached = _preHandler;
        // Any value other than this means the lookup already ran, and a null result counts too, so
        // a missing method is never looked up a second time.
        if (cached != this) {
            return (Method) cached;
        }
        Method method = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is invoked below with a null
            // receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                method = declaredMethod;
            }
        } catch (Throwable e) {
            // The pre-handler is not available on this platform
        }
        _preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        int sdk = Build.VERSION.SDK_INT;
        // For example, SDK 27 passes this check while SDK 25 and SDK 28 skip straight to the end.
        if (26 <= sdk && sdk < 28) {
            Method method = getPreHandler();
            Thread.UncaughtExceptionHandler handler = null;
            Object preHandler;
            if (method != null) {
                try {
                    preHandler = method.invoke(null);
                } catch (ReflectiveOperationException e) {
                    // A failed invoke is rethrown as an unchecked exception instead of being
                    // ignored like a failed lookup.
                    throw new RuntimeException(e);
                }
            } else {
                preHandler = null;
            }
            if (preHandler instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) preHandler;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }
}
