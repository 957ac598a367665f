package app.task;

/**
 * Runs the wrapped Runnable once, on the first dispose.
 */
final class RunnableDisposable extends ReferenceDisposable<Runnable> {
    RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    protected void onDisposed(Runnable value) {
        value.run();
    }
}
