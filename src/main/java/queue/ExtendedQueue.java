package queue;

import io.reactivex.disposables.Disposable;

/**
 * Combines IndexedQueue with Disposable and declares nothing of its own.
 */
public interface ExtendedQueue<T> extends IndexedQueue<T>, Disposable {
}
