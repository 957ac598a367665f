/*
 * Queue contract that redeclares poll() and adds no other members.
 */
package queue;

public interface PollableQueue<T> extends Queue<T> {
    @Override
    T poll();
}
