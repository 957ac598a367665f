/*
 * Supplies a new RxJava CompositeDisposable on each invoke, so a Kotlin lazy delegate can create
 * one per owner when first read. The shared INSTANCE holds no state.
 */
package app.lockscreen;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class CompositeDisposableProvider extends Lambda<io.reactivex.disposables.CompositeDisposable> implements Function0<io.reactivex.disposables.CompositeDisposable> {

    public static final CompositeDisposableProvider INSTANCE = new CompositeDisposableProvider();

    CompositeDisposableProvider() {
        // Arity 0: the function takes no arguments.
        super(0);
    }

    @Override
    public final io.reactivex.disposables.CompositeDisposable invoke() {
        return new io.reactivex.disposables.CompositeDisposable();
    }
}
