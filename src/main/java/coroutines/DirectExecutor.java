/*
 * Executor running each Runnable immediately on the calling thread, via one shared
 * private-constructor instance.
 */
package coroutines;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
