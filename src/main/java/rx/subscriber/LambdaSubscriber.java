package rx.subscriber;

import app.rx.i_2;

import app.function.e_2;

import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The referenced Subscription doubles as state: the value xg.b_2.CANCELLED marks this subscriber
 * as cancelled or terminated.
 */
public final class LambdaSubscriber<T> extends AtomicReference<Subscription>
        implements i_2<T>, Subscription, jg.b_2 {

    final e_2<? super T> onNext;
    final e_2<? super Throwable> onError;
    final lg.a_2 onComplete;
    final e_2<? super Subscription> onSubscribe;

    public LambdaSubscriber(e_2<? super T> onNext,
                            e_2<? super Throwable> onError,
                            lg.a_2 onComplete,
                            e_2<? super Subscription> onSubscribe) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (xg.b_2.m(this, s)) {
            try {
                onSubscribe.accept(this);
            } catch (Throwable ex) {
                // If the onSubscribe callback throws, the upstream is cancelled and the error goes
                // through onError, which runs the error callback once.
                kg.b_2.b(ex);
                s.cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void cancel() {
        xg.b_2.b(this);
    }

    @Override
    public void onNext(T t) {
        // Items arriving after cancel or a terminal signal are dropped.
        if (!b()) {
            try {
                onNext.accept(t);
            } catch (Throwable ex) {
                kg.b_2.b(ex);
                get().cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (get() != xg.b_2.CANCELLED) {
            // Marking CANCELLED before the callback means a second onError or onComplete won't
            // reach a callback again.
            lazySet(xg.b_2.CANCELLED);

            try {
                onError.accept(e);
            } catch (Throwable ex) {
                kg.b_2.b(ex);
                ah.a_2.q(new kg.a_2(e, ex));
            }
        } else {
            // A late error, after termination, skips the callback and goes to ah.a_2.q instead.
            ah.a_2.q(e);
        }
    }

    @Override
    public void onComplete() {
        // A late onComplete is silently ignored, unlike a late onError.
        if (get() != xg.b_2.CANCELLED) {
            lazySet(xg.b_2.CANCELLED);

            try {
                onComplete.run();
            } catch (Throwable ex) {
                kg.b_2.b(ex);
                ah.a_2.q(ex);
            }
        }
    }

    /**
     * Forwards to whatever the reference holds at call time.
     */
    @Override
    public void request(long n) {
        get().request(n);
    }

    @Override
    public void g() {
        cancel();
    }

    @Override
    public boolean b() {
        return get() == xg.b_2.CANCELLED;
    }
}
