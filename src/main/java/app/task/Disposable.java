package app.task;

/**
 * Represents a disposable resource.
 */
public interface Disposable extends io.reactivex.disposables.Disposable {
    /**
     * Dispose the resource, the operation should be idempotent.
     */
    void dispose();

    /**
     * Returns true if this resource has been disposed.
     * @return true if this resource has been disposed
     */
    boolean isDisposed();
}
