/*
 * Callable whose call() declares no checked exceptions, so callers need no try block.
 */
package queue;

import java.util.concurrent.Callable;

public interface ResultCallable<T> extends Callable<T> {
    @Override
    T call();
}
