package app.lockscreen;

import android.os.Handler;
import android.os.Looper;

import th.a_2;

import uh.n_2;

/**
 * Each invoke makes a new main-looper handler, so clearing one view's handler leaves others
 * untouched.
 */
final class HandlerProvider extends n_2 implements a_2<Handler> {

    public static final HandlerProvider INSTANCE = new HandlerProvider();

    HandlerProvider() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
