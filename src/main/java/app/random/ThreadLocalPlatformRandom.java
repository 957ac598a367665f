/*
 * Supplies PlatformRandomBase with a Random taken from randomHolder each time getRandom is called.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalPlatformRandom extends PlatformRandomBase {

    private final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override
    public Random getRandom() {
        Object obj = randomHolder.get();
        // Throws NullPointerException if the holder yields null, before the cast can run.
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        return (Random) obj;
    }

}
