/*
 * Kotlin one-argument function object, shared as INSTANCE, that casts its argument to Throwable,
 * logs it with DebugLog.loge and returns Unit; it serves as an Rx error callback.
 */
package app.video2;

import com.utility.DebugLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ErrorLogger extends Lambda implements Function1 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
        super(1);
    }

    public final void logError(Throwable error) {
        DebugLog.loge(error);
    }

    @Override
    public Object invoke(Object obj) {
        logError((Throwable) obj);
        return Unit.INSTANCE;
    }
}
