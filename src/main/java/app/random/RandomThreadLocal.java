package app.random;

import java.util.Random;

/**
 * Creates a thread's Random on that thread's first get.
 */
final class RandomThreadLocal extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
