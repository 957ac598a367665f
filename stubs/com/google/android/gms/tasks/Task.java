// Stand-in for Play services' Task (com.google.android.gms.tasks): a task that is already complete when handed out.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * The outcome of one piece of work: a result, an exception, or a cancel. The stand-ins hand out
 * tasks that are complete, so a listener added later runs at once on the caller's thread (or on
 * the executor given).
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;
    private final boolean canceled;

    Task(TResult result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null && !canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException("The task failed", exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        executor.execute(() -> listener.onComplete(this));
        return this;
    }
}
