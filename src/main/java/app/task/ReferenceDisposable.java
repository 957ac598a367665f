/*
 * Wraps one non-null value in an atomic reference where null means disposed; getAndSet hands the
 * value to onDisposed at most once, even when dispose races across threads.
 */
package app.task;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {
    ReferenceDisposable(T value) {
        super(io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "value is null"));
    }

    protected abstract void onDisposed(T t);

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        T t = get();
        if (t != null) {
            t = getAndSet(null);
            if (t != null) {
                onDisposed(t);
            }
        }
    }
}
