/*
 * Queue contract plus indexAt, which maps a position to an int index.
 */
package queue;

public interface IndexedQueue<T> extends Queue<T> {
    int indexAt(int position);
}
