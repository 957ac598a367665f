package rx.single.operators;

import app.function.Mapper;
import app.rx.SingleObserver;
import app.task.Disposable;

import exceptions.RxJavaPlugins;
import objects.ObjectHelper;

/**
 * Maps the success value and passes the subscription and errors through unchanged.
 */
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
            // A null mapper result fails like a thrown exception. Either way, downstream gets
            // onError and never onSuccess.
            v = ObjectHelper.requireNonNull(mapper.apply(value), "The mapper function returned a null value.");
        } catch (Throwable e) {
            RxJavaPlugins.onError(e);
            onError(e);
            return;
        }

        downstream.onSuccess(v);
    }
}
