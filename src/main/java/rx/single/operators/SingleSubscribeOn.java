/*
 * Moves the subscription to the source onto a Scheduler. subscribeActual hands the downstream a
 * SubscribeOnObserver and schedules it, and its run subscribes the source from the scheduler
 * thread. Terminal signals pass straight through on whatever thread the source uses. The observer
 * tracks two handles, the upstream in its AtomicReference and the scheduled task in task, and
 * dispose cancels both.
 */
package rx.single.operators;

import io.reactivex.Single;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

public final class SingleSubscribeOn<T> extends Single<T> {

    final SingleSource<? extends T> source;
    final Scheduler scheduler;

    public SingleSubscribeOn(SingleSource<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer, source);
        // The downstream gets its handle before scheduling, so a dispose issued before run
        // executes still reaches the task through task.
        observer.onSubscribe(parent);
        Disposable f = scheduler.scheduleDirect(parent);
        // If parent was already disposed, task is disposed too, and replace then disposes f.
        parent.task.replace(f);
    }

    static final class SubscribeOnObserver<T>
    extends AtomicReference<Disposable>
    implements SingleObserver<T>, Disposable, Runnable {

        final SingleObserver<? super T> downstream;

        final SequentialDisposable task;

        final SingleSource<? extends T> source;

        SubscribeOnObserver(SingleObserver<? super T> downstream, SingleSource<? extends T> source) {
            this.downstream = downstream;
            this.source = source;
            this.task = new SequentialDisposable();
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce on an already disposed reference disposes the incoming upstream Disposable,
            // so a dispose racing run still cancels the source.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            task.dispose();
        }

        @Override
        public void onError(final Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSuccess(final T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void run() {
            source.subscribe(this);
        }

    }
}
