package rx;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

/**
 * Android-specific Schedulers.
 */
public final class AndroidSchedulers {
    /**
     * The scheduler is supplied through a callable, so RxAndroidPlugins.initMainThreadScheduler decides when it
     * is obtained.
     */
    private static final Scheduler MAIN_THREAD = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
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
        // RxAndroidPlugins sees the scheduler again on every call.
        return RxAndroidPlugins.onMainThreadScheduler(MAIN_THREAD);
    }
}
