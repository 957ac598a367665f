package inject;

import javax.inject.Provider;

/**
 * Memoizes the delegate's first result, null included, since null differs from UNINITIALIZED;
 * later calls return it.
 */
public final class DoubleCheckProvider<T> implements Provider<T> {

    // Sentinel value to recognize that the instance has not been initialized, without using boolean.
    private static final Object UNINITIALIZED = new Object();
    // The instance is guarded by "this" plus the "double-check" pattern.
    private volatile Object instance = UNINITIALIZED;
    // A null delegate indicates that it has already been initialized.
    private volatile Provider<T> delegate;

    private DoubleCheckProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps the provider in a double check.
     */
    public static <P extends Provider<T>, T> Provider<T> doubleCheck(P delegate) {
        Checks.requireInstance(delegate);
        // Avoids memoizing a provider that is already memoized.
        return (delegate instanceof DoubleCheckProvider) ? delegate : new DoubleCheckProvider<>(delegate);
    }

    /**
     * Throw on reentrant provider calls which have different return instance.
     */
    public static Object reentrantCheck(Object current, Object newInstance) {
        // A non-sentinel current means delegate.get() recursively called get() and stored a value;
        // only the same instance is accepted.
        boolean isReentrant = current != UNINITIALIZED;
        if (isReentrant && current != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + current + " & " + newInstance + ". This is likely "
                    + "due to a circular dependency.");
        }
        return newInstance;
    }

    @Override
    public T get() {
        // Fast path reads the volatile field once; the lock is taken only while uninitialized.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // instance is read again because synchronized is reentrant and a recursive
                    // get() may already have set it.
                    instance = reentrantCheck(instance, result);

                    // Null out the reference to the provider. We are never going to need it again, so we
                    // can make it eligible for GC.
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
