/*
 * Abstract source of random ints whose static Default instance forwards nextInt and nextBits to
 * one shared ThreadLocalPlatformRandom, looked up through getDefaultRandom on every call.
 */
package app.random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomSource {

    public static final Default Default = new Default(null);

    /**
     * Built once when the class loads; every Default call reaches this object, so Default itself
     * keeps no state.
     */
    private static final RandomSource platformRandom = new ThreadLocalPlatformRandom();

    public static final RandomSource getDefaultRandom() {
        return platformRandom;
    }

    public abstract int nextInt();

    public abstract int nextBits(int bitCount);

    // Delegates every call to the platform default random source.
    public static final class Default extends RandomSource implements Serializable {

        private Default() {
        }

        public Default(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextInt() {
            return getDefaultRandom().nextInt();
        }

        @Override
        public int nextBits(int bitCount) {
            return getDefaultRandom().nextBits(bitCount);
        }

    }

}
