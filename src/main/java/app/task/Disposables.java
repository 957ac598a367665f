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
	 * Returns the shared, already disposed {@code EmptyDisposable} instance.
	 */
	public static Disposable disposed() {
		// Returns a shared instance whose isDisposed() is always true.
		return io.reactivex.internal.disposables.EmptyDisposable.INSTANCE;
	}

	/**
	 * Returns the shared {@code EmptyDisposable} instance.
	 */
	public static Disposable empty() {
		return io.reactivex.internal.disposables.EmptyDisposable.INSTANCE;
	}
}
