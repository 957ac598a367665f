package queue;

import org.reactivestreams.Subscription;

/**
 * Same shape as ExtendedQueue, but mixes in Subscription instead.
 */
public interface DeferredQueue<T> extends IndexedQueue<T>, Subscription {
}
