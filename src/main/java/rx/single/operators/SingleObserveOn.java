/*
 * Re-delivers the source's terminal signal on a given Scheduler. One object serves as upstream
 * observer, downstream Disposable and scheduled Runnable. Its AtomicReference holds the upstream
 * Disposable first and the scheduled task after a signal, so dispose cancels whichever stage is
 * current.
 */
package rx.single.operators;

import io.reactivex.Single;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.DisposableHelper;

public final class SingleObserveOn<T> extends Single<T>  {

    final SingleSource<T> source;
    final Scheduler scheduler;

    public SingleObserveOn(SingleSource<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new ObserveOnObserver<>(observer, scheduler));
    }

    static final class ObserveOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable {
        final SingleObserver<? super T> downstream;
        final Scheduler scheduler;
        /**
         * value and error are written before scheduleDirect and read in run; a non-null error
         * selects onError.
         */
        T value;
        Throwable error;

        ObserveOnObserver(SingleObserver<? super T> downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce rejects a second upstream Disposable, so downstream.onSubscribe is only
            // called for the first.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            // replace swaps in the task without disposing the finished upstream handle; if already
            // disposed, the new task is disposed instead and run never fires.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void run() {
            // error is checked first; when it is null, the stored value is emitted.
            Throwable ex = error;
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onSuccess(value);
            }
        }
    }
}
