package app.task;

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
		ng.b_2.d(run, "run is null");
		return new RunnableDisposable(run);
	}

	/**
	 * Returns a new disposable wrapping the shared runnable {@code ng.a_2.b}.
	 */
	public static Disposable disposed() {
		// Unlike empty, each call builds a new wrapper rather than returning a shared instance.
		return fromRunnable(ng.a_2.b);
	}

	/**
	 * Returns the shared {@code mg.c_2} instance.
	 */
	public static Disposable empty() {
		return mg.c_2.INSTANCE;
	}
}
