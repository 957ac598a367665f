/*
 * Observer placed between an upstream Single and its downstream: subscription and error pass
 * through unchanged, and the success value goes through the mapper before being forwarded.
 */
package rx.single.operators;

import app.function.Mapper;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;

final class MapObserver<T, R> implements SingleObserver<T> {
    final SingleObserver<? super R> downstream;

    final Mapper<? super T, ? extends R> mapper;

    MapObserver(SingleObserver<? super R> downstream, Mapper<? super T, ? extends R> mapper) {
        this.downstream = downstream;
        this.mapper = mapper;
    }

    @Override
    public void onSubscribe(Disposable d) {
        downstream.onSubscribe(d);
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }

    @Override
    public void onSuccess(T value) {
        R v;
        try {
            // A null mapper result becomes a NullPointerException, so downstream never receives
            // null; that and any mapper exception go down as onError.
            v = ObjectHelper.requireNonNull(mapper.apply(value), "The mapper function returned a null value.");
        } catch (Throwable e) {
            // Fatal errors such as VirtualMachineError are rethrown, not delivered.
            Exceptions.throwIfFatal(e);
            onError(e);
            // Returning here keeps onSuccess from also reaching downstream after the error.
            return;
        }

        downstream.onSuccess(v);
    }
}
