package zalnono;

import app.rx.p_2;

import app.task.b_2;

import yg.h_2;

/**
 * Calls into downstream never overlap: whoever finds emitting false delivers, and others queue
 * behind it.
 */
public final class SerializedObserver<T> implements p_2<T>, b_2 {

    final p_2<? super T> downstream;
    final boolean delayError;

    b_2 upstream;

    boolean emitting;
    yg.a_2<Object> queue;

    volatile boolean done;

    public SerializedObserver(p_2<? super T> actual) {
        this(actual, false);
    }

    public SerializedObserver(p_2<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void c(b_2 d) {
        // upstream is taken only when the check passes; downstream receives this wrapper, so its g
        // and b calls come here.
        if (mg.b_2.q(this.upstream, d)) {
            this.upstream = d;

            downstream.c(this);
        }
    }

    @Override
    public void d(T t) {
        // Unlocked fast path; done is volatile and checked again under the lock below.
        if (done) {
            return;
        }
        if (t == null) {
            // A null value stops upstream and ends the stream with an error instead of being
            // passed on.
            upstream.g();
            onError(new NullPointerException(
                    "onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                yg.a_2<Object> q = queue;
                if (q == null) {
                    q = new yg.a_2<Object>(4);
                    queue = q;
                }
                // Another thread is delivering; it will drain this value after its own.
                q.c(h_2.m(t));
                return;
            }
            emitting = true;
        }

        downstream.d(t);

        drainLoop();
    }

    void drainLoop() {
        for (;;) {
            yg.a_2<Object> q;
            synchronized (this) {
                // The whole queue is taken and replaced by null, so new arrivals start a fresh one
                // while this batch runs outside the lock.
                q = queue;
                if (q == null) {
                    // emitting is cleared only under the lock with nothing queued, so no queued
                    // value is left without a thread to deliver it.
                    emitting = false;
                    return;
                }
                queue = null;
            }

            if (q.b(downstream)) {
                // Leaves emitting set, so later calls only queue.
                return;
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            // Errors after termination are not sent downstream.
            ah.a_2.q(t);
            return;
        }

        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                if (emitting) {
                    // done is set at once so later values are dropped; the emitting thread
                    // delivers the error.
                    done = true;
                    yg.a_2<Object> q = queue;
                    if (q == null) {
                        q = new yg.a_2<Object>(4);
                        queue = q;
                    }
                    Object err = h_2.j(t);
                    // With delayError the error joins the queue the same way as values; otherwise
                    // it goes in through a different call.
                    if (delayError) {
                        q.c(err);
                    } else {
                        q.d(err);
                    }
                    return;
                }

                done = true;
                emitting = true;
                reportError = false;
            }
        }

        if (reportError) {
            ah.a_2.q(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void a() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                yg.a_2<Object> q = queue;
                if (q == null) {
                    q = new yg.a_2<Object>(4);
                    queue = q;
                }
                // Completion waits behind values already queued.
                q.c(h_2.i());
                return;
            }

            done = true;
            emitting = true;
        }

        downstream.a();
    }

    @Override
    public void g() {
        // Valid only after c has set upstream.
        upstream.g();
    }

    @Override
    public boolean b() {
        return upstream.b();
    }
}
