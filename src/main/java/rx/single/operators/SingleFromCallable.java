package rx.single.operators;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Calls a Callable and emits its resulting single value or signals its exception.
 */
public final class SingleFromCallable<T> extends Single<T> {

    final Callable<? extends T> callable;

    public SingleFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        Disposable d = io.reactivex.disposables.Disposables.empty();
        observer.onSubscribe(d);
        if (d.isDisposed()) {
            return;
        }
        T value;

        // A null result fails the same way as an exception thrown by the callable.
        try {
            value = ObjectHelper.requireNonNull(callable.call(), "The callable returned a null value");
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // Once disposed, the error cannot go downstream, so it is routed to RxJavaPlugins.onError
            // instead of being lost.
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
            return;
        }

        // A value produced after disposal is dropped without any signal.
        if (!d.isDisposed()) {
            observer.onSuccess(value);
        }
    }

}
