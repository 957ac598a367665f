package rx;

import android.os.Handler;
import android.os.Looper;

import app.rx.Scheduler;

import plugins.PluginHooks;

import java.util.concurrent.Callable;

/**
 * Android-specific Schedulers.
 */
public final class AndroidSchedulers {
    /**
     * The scheduler is supplied through a callable, so PluginHooks.initMainThread decides when it
     * is obtained.
     */
    private static final Scheduler MAIN_THREAD = PluginHooks.initMainThread(new Callable<Scheduler>() {
        @Override
        public Scheduler call() {
            return MainThreadHolder.SCHEDULER;
        }
    });

    /**
     * SCHEDULER is created only when MainThreadHolder is first accessed. async false posts
     * ordinary synchronous messages.
     */
    private static final class MainThreadHolder {
        static final Scheduler SCHEDULER =
                new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    /** A {@link Scheduler} which executes actions on the Android UI thread. */
    public static Scheduler mainThread() {
        // PluginHooks sees the scheduler again on every call.
        return PluginHooks.onMainThread(MAIN_THREAD);
    }
}
