/*
 * Builds a new Handler bound to the main Looper on each invoke, so a lazy field can put off
 * creating it until first use.
 */
package app.lockscreen;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class HandlerProvider extends Lambda<Handler> implements Function0<Handler> {

    public static final HandlerProvider INSTANCE = new HandlerProvider();

    HandlerProvider() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
