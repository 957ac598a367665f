package app.lockscreen;

import th.a_2;

import uh.n_2;

/**
 * Each invoke returns a new container, never a shared one.
 */
final class CompositeDisposableProvider extends n_2 implements a_2<jg.a_2> {

    public static final CompositeDisposableProvider INSTANCE = new CompositeDisposableProvider();

    CompositeDisposableProvider() {
        super(0);
    }

    @Override
    public final jg.a_2 invoke() {
        return new jg.a_2();
    }
}
