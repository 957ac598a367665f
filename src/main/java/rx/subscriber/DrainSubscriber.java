/*
 * Sits between an upstream Flowable and a downstream Subscriber and hands itself to downstream as
 * the Subscription. Requests made before the real upstream subscription arrives are held in
 * requested and forwarded once it is attached. HalfSerializer serializes onNext with the terminal
 * signals, using this AtomicInteger as its work counter and errors as the shared error holder. A
 * second onSubscribe or a non-positive request is turned into an error for downstream.
 */
package rx.subscriber;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;

public class DrainSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

    final Subscriber<? super T> downstream;

    final AtomicThrowable errors;

    final AtomicLong requested;

    final AtomicReference<Subscription> subscription;

    final AtomicBoolean subscribed;

    volatile boolean done;

    public DrainSubscriber(Subscriber<? super T> actual) {
        this.downstream = actual;
        this.errors = new AtomicThrowable();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<>();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (subscribed.compareAndSet(false, true)) {
            // Downstream gets this object before the upstream is attached, so anything it requests
            // now accumulates in requested and is replayed by deferredSetOnce.
            downstream.onSubscribe(this);

            io.reactivex.internal.subscriptions.SubscriptionHelper.deferredSetOnce(subscription, requested, s);
        } else {
            s.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }


    @Override
    public void onNext(T t) {
        HalfSerializer.onNext(downstream, t, this, errors);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        HalfSerializer.onError(downstream, t, this, errors);
    }

    @Override
    public void onComplete() {
        done = true;
        HalfSerializer.onComplete(downstream, this, errors);
    }

    @Override
    public void cancel() {
        // After onError or onComplete has set done, cancel leaves the upstream alone.
        if (!done) {
            io.reactivex.internal.subscriptions.SubscriptionHelper.cancel(subscription);
        }
    }

    @Override
    public void request(long n) {
        // Example: request(0) cancels upstream and sends an IllegalArgumentException to downstream
        // through the serialized onError.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
        } else {
            io.reactivex.internal.subscriptions.SubscriptionHelper.deferredRequest(subscription, requested, n);
        }
    }
}
