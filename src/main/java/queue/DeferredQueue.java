package queue;

import dj.c_2;

/**
 * Same shape as ExtendedQueue, but mixes in c_2 instead.
 */
public interface DeferredQueue<T> extends IndexedQueue<T>, c_2 {
}
