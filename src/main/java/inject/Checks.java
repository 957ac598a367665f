package inject;

/**
 * Static null checks for arguments and state.
 */
public final class Checks {
    /**
     * Checks that the given object is not {@code null}.
     *
     * @throws IllegalStateException if {@code obj} is {@code null}, with an exception message
     *                               naming the class of {@code type}.
     */
    public static <T> void checkBuilderSet(T obj, Class<T> type) {
        if (obj == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }

    /**
     * Throws {@link NullPointerException} if the passed object is {@code null}. Otherwise returns
     * the passed object.
     */
    public static <T> T requireInstance(T obj) {
        obj.getClass(); // Implicit NullPointerException on null. Same as Objects.requireNonNull.
        return obj;
    }


    /**
     * Unlike requireInstance, the thrown NullPointerException carries the given message.
     */
    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
