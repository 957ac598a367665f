package app.task;

import io.reactivex.disposables.Disposable;

/**
 * Utility class to help create disposables by wrapping
 * other types or using factory methods
 */
public final class Disposables {
	/**
	 * Wraps the given Runnable in a new Disposable.
	 * @param run the runnable to wrap
	 * @return the new Disposable instance
	 */
	public static Disposable fromRunnable(Runnable run) {
		// A null runnable is rejected before wrapping.
		io.reactivex.internal.functions.ObjectHelper.requireNonNull(run, "run is null");
		return new RunnableDisposable(run);
	}

	/**
	 * Returns a new disposable wrapping the shared runnable {@code Functions.EMPTY_RUNNABLE}.
	 */
	public static Disposable disposed() {
		// Unlike empty, each call builds a new wrapper rather than returning a shared instance.
		return fromRunnable(io.reactivex.internal.functions.Functions.EMPTY_RUNNABLE);
	}

	/**
	 * Returns the shared {@code EmptyDisposable} instance.
	 */
	public static Disposable empty() {
		return io.reactivex.internal.disposables.EmptyDisposable.INSTANCE;
	}
}
