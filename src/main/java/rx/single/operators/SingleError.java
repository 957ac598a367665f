package rx.single.operators;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Signals an error returned by a callback function for each individual SingleObserver.
 */
public final class SingleError<T> extends Single<T> {

    /** The error signal callback. */
    final Callable<? extends Throwable> errorSupplier;

    /**
     * Signals the Throwable returned by the callback for each individual SingleObserver.
     * @param errorSupplier the callback to return the Throwable to be emitted
     */
    public SingleError(Callable<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        // The supplier runs again for every subscriber, so each one gets its own Throwable.
        Throwable error;
        try {
            error = ObjectHelper.requireNonNull(errorSupplier.call(), "Callable returned null throwable. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable ex) {
            // If the supplier throws, or returns null, that exception is signalled in place of the
            // intended error.
            error = ex;
            Exceptions.throwIfFatal(ex);
        }
        EmptyDisposable.error(error, observer);
    }
}
