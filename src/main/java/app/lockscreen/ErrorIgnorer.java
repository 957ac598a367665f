package app.lockscreen;

import gh.u_2;

import th.l_2;

import uh.n_2;

/**
 * Shared, stateless error handler that discards every Throwable from the favorite toggle.
 */
final class ErrorIgnorer extends n_2 implements l_2 {

    public static final ErrorIgnorer INSTANCE = new ErrorIgnorer();

    ErrorIgnorer() {
        super(1);
    }

    public final void onError(Throwable it) {
    }

    @Override
    public Object invoke(Object o) {
        onError((Throwable) o);
        return u_2.a;
    }
}
