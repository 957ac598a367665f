/*
 * Gives the downstream one SequentialDisposable before subscribing to the source. The inner
 * DelayObserver first stores the upstream Disposable in it, then swaps in the scheduled task once
 * a signal arrives. Disposing the downstream handle therefore cancels whichever is current: the
 * upstream subscription before a signal, the pending timer after.
 */
package rx.single.operators;

import io.reactivex.Single;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import io.reactivex.internal.disposables.SequentialDisposable;

/**
 * Delays the emission of the success signal from the current SingleSource by the specified
 * amount. An error signal is delayed only if delayError is set.
 */
public final class SingleDelay<T> extends Single<T> {

    final SingleSource<? extends T> source;

    final long time;

    final TimeUnit unit;

    final Scheduler scheduler;

    final boolean delayError;

    public SingleDelay(SingleSource<? extends T> source, long time, TimeUnit unit, Scheduler scheduler, boolean delayError) {
        this.source = source;
        this.time = time;
        this.unit = unit;
        this.scheduler = scheduler;
        this.delayError = delayError;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        final SequentialDisposable serialDisposable = new SequentialDisposable();
        // The downstream gets its handle before the source is subscribed, so it can dispose even
        // if the source signals synchronously.
        observer.onSubscribe(serialDisposable);

        source.subscribe(new DelayObserver(serialDisposable, observer));
    }

    final class DelayObserver implements SingleObserver<T> {

        private final SequentialDisposable serialDisposable;

        final SingleObserver<? super T> downstream;

        DelayObserver(SequentialDisposable serialDisposable, SingleObserver<? super T> downstream) {
            this.serialDisposable = serialDisposable;
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // replace stores the new Disposable without disposing the old one.
            serialDisposable.replace(d);
        }

        @Override
        public void onError(final Throwable e) {
            // With delayError false the error is still scheduled, with zero delay, so it reaches
            // downstream on the scheduler's thread rather than the source's.
            serialDisposable.replace(scheduler.scheduleDirect(new OnErrorTask(e), delayError ? time : 0L, unit));
        }

        @Override
        public void onSuccess(final T value) {
            // For example, with time 500 and MILLISECONDS the value is emitted about half a second
            // after the source succeeds, unless disposed first.
            serialDisposable.replace(scheduler.scheduleDirect(new OnSuccessTask(value), time, unit));
        }

        final class OnErrorTask implements Runnable {
            private final Throwable error;

            OnErrorTask(Throwable error) {
                this.error = error;
            }

            @Override
            public void run() {
                downstream.onError(error);
            }
        }

        final class OnSuccessTask implements Runnable {
            private final T value;

            OnSuccessTask(T value) {
                this.value = value;
            }

            @Override
            public void run() {
                downstream.onSuccess(value);
            }
        }
    }
}
