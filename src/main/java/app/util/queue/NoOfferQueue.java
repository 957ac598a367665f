/*
 * Base for DeferredQueue implementations that carry AtomicInteger state and reject offer outright
 * with UnsupportedOperationException.
 */
package app.util.queue;

import java.util.concurrent.atomic.AtomicInteger;

import queue.DeferredQueue;

public abstract class NoOfferQueue<T> extends AtomicInteger implements DeferredQueue<T> {

    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

}
