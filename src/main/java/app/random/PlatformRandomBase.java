package app.random;

import java.util.Random;

/**
 * Serves every call from the java.util.Random that the subclass supplies.
 */
public abstract class PlatformRandomBase extends RandomSource {

    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextBits(int bitCount) {
        // The upper bitCount bits of one random int; a bitCount of 0 gives 0.
        return (getRandom().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
