package queue;

import app.task.b_2;

/**
 * Combines IndexedQueue with b_2 and declares nothing of its own.
 */
public interface ExtendedQueue<T> extends IndexedQueue<T>, b_2 {
}
