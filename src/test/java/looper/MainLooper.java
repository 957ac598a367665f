package looper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ConcurrentModificationException;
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
        while (!holds(condition)) {
            assertTrue("timed out", System.nanoTime() < end);
            rearmEventBus();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list that a worker thread is still changing (the music service's queue) does not hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (ConcurrentModificationException changing) {
            return false;
        }
    }

    /** Runs the main looper's clock on by the given time. */
    public static void idle(long millis) {
        rearmEventBus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Robolectric empties the main looper between tests. EventBus's main-thread poster whose message
     * went that way stays marked active and sends no other: with no message of it left, this sends one.
     */
    private static void rearmEventBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            Field active = HandlerPoster.class.getDeclaredField("handlerActive");
            bus.setAccessible(true);
            poster.setAccessible(true);
            active.setAccessible(true);
            if (bus.get(null) == null) return;
            Handler handler = (Handler) poster.get(bus.get(null));
            synchronized (handler) {
                if (active.getBoolean(handler) && !handler.hasMessages(0)) {
                    handler.sendMessage(handler.obtainMessage());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
