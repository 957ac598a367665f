package queue;

import io.reactivex.FlowableSubscriber;

/**
 * Adds a boolean test on T to the FlowableSubscriber contract.
 */
public interface Filter2<T> extends FlowableSubscriber<T> {
    boolean test(T t);
}
