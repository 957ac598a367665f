package looper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The tests' one wait: the app's background threads run in real time while the main looper's clock
 * stands still, so this runs the main looper in 50 ms steps until the condition holds, failing after
 * 30 s of real time (a loaded machine runs two test JVMs side by side).
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
