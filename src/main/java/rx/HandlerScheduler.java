/*
 * Runs RxJava tasks by posting them as Messages to one Android Handler, either straight through
 * scheduleDirect or through workers from createWorker. Each task is wrapped in a
 * ScheduledRunnable, which is both the posted callback and the Disposable handed back, so
 * disposing it removes that pending callback. Worker messages carry the worker itself as a token,
 * so disposing a worker removes all of its pending messages at once and leaves other workers'
 * messages queued. When async is set, messages are marked asynchronous, so Looper synchronization
 * barriers do not hold them back.
 */
package rx;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import app.task.Disposables;

import java.util.concurrent.TimeUnit;

/**
 * A Scheduler for a specific Handler.
 */
final class HandlerScheduler extends Scheduler {
    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    @SuppressLint("NewApi")
    @Override
    public Disposable scheduleDirect(Runnable task, long delay, TimeUnit unit) {
        if (task == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        // The plugin hook may wrap or replace the task, and the result is what gets posted and
        // run.
        Runnable run = RxJavaPlugins.onSchedule(task);

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }

        // TimeUnit.toMillis truncates, so a delay under one millisecond is posted with no delay:
        // 1500 microseconds becomes 1 ms.
        handler.sendMessageDelayed(message, unit.toMillis(delay));
        return scheduled;
    }

    /**
     * Exceptions thrown by the task are routed to RxJavaPlugins.onError instead of propagating on
     * the Looper thread.
     */
    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Handler handler;
        private final Runnable runnable;

        private volatile boolean disposed;

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // Only a callback still waiting in the queue is removed; a run that has already
            // started is not stopped.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }

    private static final class HandlerWorker extends Scheduler.Worker {
        private final Handler handler;
        private final boolean async;

        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @SuppressLint("NewApi")
        @Override
        public Disposable schedule(Runnable task, long delay, TimeUnit unit) {
            if (task == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker posts nothing and returns an empty disposable.
            if (disposed) {
                return Disposables.empty();
            }

            Runnable run = RxJavaPlugins.onSchedule(task);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.
            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return Disposables.empty();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            // The flag is set before the messages are removed. A schedule call that posted at the
            // same moment then sees it on its re-check and removes its own callback.
            disposed = true;
            handler.removeCallbacksAndMessages(this /* token */);
        }
    }
}
