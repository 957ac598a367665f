/*
 * Wraps an RxJava Observer so that onNext, onError and onComplete reach the downstream one at a
 * time, even when they arrive from several threads. The first caller to get in sets emitting and
 * delivers directly. Callers that find emitting set park their signal as a NotificationLite entry
 * in queue, and the owning thread drains that queue after its own onNext. done is volatile so the
 * checks made outside the lock see termination. The wrapper is also the downstream's Disposable
 * and forwards to upstream.
 */
package zalnono;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.util.NotificationLite;

public final class SerializedObserver<T> implements Observer<T>, Disposable {

    final Observer<? super T> downstream;
    /**
     * When true, an error that arrives during emission is queued behind pending items. When false,
     * it is written into the first queue slot with setFirst, so the drain reaches it first and
     * ends there.
     */
    final boolean delayError;

    Disposable upstream;

    /**
     * Guarded by the monitor on this. It is true while one thread owns delivery to the downstream.
     */
    boolean emitting;
    /**
     * Holds the signals parked while emitting is true. It is created lazily with segment size 4
     * and handed off whole to the drainer.
     */
    io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> queue;

    volatile boolean done;

    public SerializedObserver(Observer<? super T> actual) {
        this(actual, false);
    }

    public SerializedObserver(Observer<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // upstream is taken only when the check passes; downstream receives this wrapper, so its dispose
        // and isDisposed calls come here.
        if (io.reactivex.internal.disposables.DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        // A null item disposes upstream and is turned into an onError, which then follows the
        // normal error path; upstream must already be set.
        if (t == null) {
            upstream.dispose();
            onError(new NullPointerException(
                    "onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        // done is checked again under the lock because another thread may have terminated between
        // the unlocked check and here.
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        // The item is delivered outside the lock, so other producers only enqueue meanwhile
        // instead of waiting on downstream work.
        downstream.onNext(t);

        drainLoop();
    }

    /**
     * Takes the whole queue under the lock and delivers it outside, repeating until no queue is
     * left. emitting is then cleared in that same locked step, so no signal can be parked unseen.
     * Example: thread A is in downstream.onNext(1) while B sends 2 and C completes; the queue
     * becomes [2, complete], and A delivers 2, then onComplete. accept returns true on that
     * terminal entry, so the loop stops with emitting still set.
     */
    void drainLoop() {
        for (;;) {
            io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            if (q.accept(downstream)) {
                return;
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        // A second error is not dropped silently; it goes to the global RxJavaPlugins handler.
        if (done) {
            io.reactivex.plugins.RxJavaPlugins.onError(t);
            return;
        }

        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                if (emitting) {
                    done = true;
                    io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object>(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    if (delayError) {
                        q.add(err);
                    } else {
                        q.setFirst(err);
                    }
                    return;
                }

                // done and emitting are set in one locked step, so the downstream.onError below
                // happens at most once.
                done = true;
                emitting = true;
                reportError = false;
            }
        }

        if (reportError) {
            io.reactivex.plugins.RxJavaPlugins.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            // While another thread emits, completion is only queued and done stays false. Later
            // onNext calls are therefore still queued behind it, and the drain never delivers them
            // because it stops at the completion.
            if (emitting) {
                io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new io.reactivex.internal.util.AppendOnlyLinkedArrayList<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }

            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void dispose() {
        // Valid only after onSubscribe has set upstream.
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }
}
