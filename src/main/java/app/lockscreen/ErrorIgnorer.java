/*
 * Discards any Throwable it gets: the shared INSTANCE serves as an RxJava error callback, and
 * invoke always returns Kotlin's Unit.
 */
package app.lockscreen;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class ErrorIgnorer extends Lambda implements Function1 {

    public static final ErrorIgnorer INSTANCE = new ErrorIgnorer();

    ErrorIgnorer() {
        super(1);
    }

    public final void onError(Throwable it) {
    }

    @Override
    public Object invoke(Object o) {
        onError((Throwable) o);
        return Unit.INSTANCE;
    }
}
