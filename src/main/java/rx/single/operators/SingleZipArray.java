/*
 * subscribeActual takes two paths. A single source goes through MapObserver with ZipperAdapter,
 * which wraps its value in a one-element array. Otherwise a ZipCoordinator owns one
 * ZipSingleObserver per source. The coordinator's integer counts sources still pending: each
 * success stores its value by index and decrements it, and the one reaching zero calls the zipper.
 * The first error or a dispose sets the counter to 0, which also serves as the disposed flag.
 */
package rx.single.operators;

import app.function.Mapper;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Waits until all SingleSources signal a success value then calls a function with the
 * array of values and emits its result to the downstream.
 */
public final class SingleZipArray<T, R> extends Single<R> {

    final SingleSource<? extends T>[] sources;

    final Mapper<? super Object[], ? extends R> zipper;

    public SingleZipArray(SingleSource<? extends T>[] sources, Mapper<? super Object[], ? extends R> zipper) {
        this.sources = sources;
        this.zipper = zipper;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super R> observer) {
        SingleSource<? extends T>[] a = sources;
        int n = a.length;

        // With one source the coordinator is skipped, and MapObserver forwards onSubscribe
        // straight from that source.
        if (n == 1) {
            a[0].subscribe(new MapObserver<>(observer, new ZipperAdapter()));
            return;
        }

        ZipCoordinator<T, R> parent = new ZipCoordinator<>(observer, n, zipper);

        observer.onSubscribe(parent);

        for (int i = 0; i < n; i++) {
            // Stops subscribing once an earlier source has failed synchronously or the downstream
            // has disposed.
            if (parent.isDisposed()) {
                return;
            }
            SingleSource<? extends T> source = a[i];

            // A null entry is reported as an error at its index, which disposes the observers
            // already subscribed.
            if (source == null) {
                parent.innerError(new NullPointerException("One of the sources is null"), i);
                return;
            }

            // Each source gets the observer for its own index, so values land in matching slots
            // whatever order they complete in.
            source.subscribe(parent.observers[i]);
        }
    }

    final class ZipperAdapter implements Mapper<T, R> {

        @Override
        public R apply(T value) {
            return
                    ObjectHelper.requireNonNull(zipper.apply(new Object[]{value}), "The zipper returned a null value");
        }
    }

    static final class ZipCoordinator<T, R> extends AtomicInteger implements Disposable {


        final SingleObserver<? super R> downstream;

        final ZipSingleObserver<T>[] observers;

        final Object[] values;

        final Mapper<? super Object[], ? extends R> zipper;

        ZipCoordinator(SingleObserver<? super R> observer, int n, Mapper<? super Object[], ? extends R> zipper) {
            // The counter starts at n; for example, three sources need three successes to reach 0.
            super(n);
            this.downstream = observer;
            this.zipper = zipper;
            @SuppressWarnings("unchecked")
            ZipSingleObserver<T>[] o = new ZipSingleObserver[n];
            for (int i = 0; i < n; i++) {
                o[i] = new ZipSingleObserver<>(this, i);
            }
            this.observers = o;
            this.values = new Object[n];
        }

        /**
         * Skips index, the source that just failed, whose subscription has already ended.
         */
        void cancelOthers(int index) {
            ZipSingleObserver<T>[] observers = this.observers;
            int n = observers.length;
            for (int i = 0; i < index; i++) {
                observers[i].dispose();
            }
            for (int i = index + 1; i < n; i++) {
                observers[i].dispose();
            }
        }

        @Override
        public void dispose() {
            // getAndSet(0) > 0 lets dispose act once, and do nothing after an error or after all
            // sources succeeded.
            if (getAndSet(0) > 0) {
                for (ZipSingleObserver<T> d : observers) {
                    d.dispose();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            // Also true after every source has succeeded, because the counter is then 0.
            return get() <= 0;
        }

        void innerSuccess(T value, int index) {
            values[index] = value;
            // The atomic decrement lets only the last success see 0; with n=2 the first success
            // leaves 1 and the second runs the zipper.
            if (decrementAndGet() == 0) {
                R v;
                try {
                    // The shared values array is passed to the zipper as is.
                    v = ObjectHelper.requireNonNull(zipper.apply(values), "The zipper returned a null value");
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    downstream.onError(ex);
                    return;
                }

                downstream.onSuccess(v);
            }
        }

        void innerError(Throwable ex, int index) {
            // Only the first error reaches downstream. Later errors, or errors after dispose, go
            // to RxJavaPlugins.onError.
            if (getAndSet(0) > 0) {
                cancelOthers(index);
                downstream.onError(ex);
            } else {
                RxJavaPlugins.onError(ex);
            }
        }

    }

    static final class ZipSingleObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T> {

        final ZipCoordinator<T, ?> parent;

        final int index;

        ZipSingleObserver(ZipCoordinator<T, ?> parent, int index) {
            this.parent = parent;
            this.index = index;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce means a dispose that comes before onSubscribe still cancels the source,
            // because the late Disposable is disposed on arrival.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T value) {
            parent.innerSuccess(value, index);
        }

        @Override
        public void onError(Throwable e) {
            parent.innerError(e, index);
        }

        public void dispose() {
            DisposableHelper.dispose(this);
        }
    }
}
