/*
 * Forwards each signal to caller-supplied callbacks and can be disposed like any Disposable.
 * onSubscribe stores the upstream once and then passes this object to the onSubscribe callback.
 * onError and onComplete replace the stored subscription with the CANCELLED marker before running
 * their callback, so a later terminal signal skips its callback and onNext drops further items.
 */
package rx.subscriber;

import io.reactivex.FlowableSubscriber;

import io.reactivex.functions.Consumer;

import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The referenced Subscription doubles as state: the value SubscriptionHelper.CANCELLED marks this subscriber
 * as cancelled or terminated.
 */
public final class LambdaSubscriber<T> extends AtomicReference<Subscription>
        implements FlowableSubscriber<T>, Subscription, io.reactivex.disposables.Disposable {

    final Consumer<? super T> onNext;
    final Consumer<? super Throwable> onError;
    final io.reactivex.functions.Action onComplete;
    final Consumer<? super Subscription> onSubscribe;

    public LambdaSubscriber(Consumer<? super T> onNext,
                            Consumer<? super Throwable> onError,
                            io.reactivex.functions.Action onComplete,
                            Consumer<? super Subscription> onSubscribe) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Only the first subscription is stored; if setOnce rejects one, the callback is skipped.
        if (io.reactivex.internal.subscriptions.SubscriptionHelper.setOnce(this, s)) {
            try {
                onSubscribe.accept(this);
            } catch (Throwable ex) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                s.cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void cancel() {
        io.reactivex.internal.subscriptions.SubscriptionHelper.cancel(this);
    }

    @Override
    public void onNext(T t) {
        if (!isDisposed()) {
            try {
                onNext.accept(t);
            } catch (Throwable ex) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                get().cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (get() != io.reactivex.internal.subscriptions.SubscriptionHelper.CANCELLED) {
            // The marker is set before the callback runs, so isDisposed is already true inside it
            // and a second terminal signal takes the else branch.
            lazySet(io.reactivex.internal.subscriptions.SubscriptionHelper.CANCELLED);

            try {
                onError.accept(e);
            } catch (Throwable ex) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                // If the error callback throws too, both errors are combined and sent to the
                // global RxJavaPlugins handler instead of being thrown.
                io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.CompositeException(e, ex));
            }
        } else {
            // A late error, after termination, skips the callback and goes to RxJavaPlugins.onError instead.
            io.reactivex.plugins.RxJavaPlugins.onError(e);
        }
    }

    @Override
    public void onComplete() {
        // Unlike a late error, a completion after termination is silently ignored.
        if (get() != io.reactivex.internal.subscriptions.SubscriptionHelper.CANCELLED) {
            lazySet(io.reactivex.internal.subscriptions.SubscriptionHelper.CANCELLED);

            try {
                onComplete.run();
            } catch (Throwable ex) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                // A throwing completion callback cannot reach onError, because the subscriber is
                // already marked terminated.
                io.reactivex.plugins.RxJavaPlugins.onError(ex);
            }
        }
    }

    /**
     * Forwards to whatever is stored; after termination that is the CANCELLED marker.
     */
    @Override
    public void request(long n) {
        get().request(n);
    }

    @Override
    public void dispose() {
        cancel();
    }

    @Override
    public boolean isDisposed() {
        return get() == io.reactivex.internal.subscriptions.SubscriptionHelper.CANCELLED;
    }
}
