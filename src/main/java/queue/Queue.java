/*
 * Minimal queue contract: offer, poll, an emptiness check and clear.
 */
package queue;

public interface Queue<T> {
    void clear();
    boolean offer(T t);
    T poll();
    boolean isEmpty();
}
