package rx.single.operators;

import app.rx.RxSingle;
import app.rx.SingleObserver;
import app.task.Disposable;
import app.task.Disposables;

import java.util.concurrent.Callable;

import exceptions.RxJavaPlugins;
import objects.ObjectHelper;
import plugins.PluginHooks;

/**
 * Calls a Callable and emits its resulting single value or signals its exception.
 */
public final class SingleFromCallable<T> extends RxSingle<T> {

    final Callable<? extends T> callable;

    public SingleFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        Disposable d = Disposables.disposed();
        observer.onSubscribe(d);
        if (d.isDisposed()) {
            return;
        }
        T value;

        // A null result fails the same way as an exception thrown by the callable.
        try {
            value = ObjectHelper.requireNonNull(callable.call(), "The callable returned a null value");
        } catch (Throwable e) {
            RxJavaPlugins.onError(e);
            // Once disposed, the error cannot go downstream, so it is routed to onErrorUncaught
            // instead of being lost.
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                PluginHooks.onErrorUncaught(e);
            }
            return;
        }

        // A value produced after disposal is dropped without any signal.
        if (!d.isDisposed()) {
            observer.onSuccess(value);
        }
    }

}
