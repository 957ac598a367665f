package queue;

import app.rx.i_2;

/**
 * Adds a boolean test on T to the i_2 contract.
 */
public interface Filter2<T> extends i_2<T> {
    boolean test(T t);
}
