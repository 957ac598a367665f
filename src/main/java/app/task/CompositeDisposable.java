/*
 * Collects disposables so they can be disposed together, either by clear, which leaves the
 * container usable, or by dispose, which also marks it finished so later adds dispose their
 * argument at once. The set is only touched under the instance lock, while the volatile disposed
 * flag is read first without locking as a fast path and checked again inside the lock.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements app.task.Disposable, io.reactivex.internal.disposables.DisposableContainer {
	/**
	 * Created lazily on the first add; null means nothing is held.
	 */
	OpenHashSet<Disposable> observers;

	volatile boolean disposed;

	@Override
	public boolean add(Disposable disposable) {
		io.reactivex.internal.functions.ObjectHelper.requireNonNull(disposable, "disposable is null");
		if (!disposed) {
			synchronized (this) {
				if (!disposed) {
					OpenHashSet<Disposable> set = observers;
					if (set == null) {
						set = new OpenHashSet<>();
						observers = set;
					}
					set.add(disposable);
					return true;
				}
			}
		}
		// Reached only when the container is already disposed: the item is disposed immediately,
		// and false tells the caller it was not kept.
		disposable.dispose();
		return false;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public boolean remove(Disposable disposable) {
		// Disposes only when this container held and removed the item. delete alone removes without
		// disposing.
		if (delete(disposable)) {
			disposable.dispose();
			return true;
		}
		return false;
	}

	@Override
	public boolean delete(Disposable disposable) {
		io.reactivex.internal.functions.ObjectHelper.requireNonNull(disposable, "disposables is null");
		if (disposed) {
			return false;
		}

		synchronized (this) {
			if (disposed) {
				return false;
			}

			OpenHashSet<Disposable> set = observers;
			// False when nothing was ever added, after clear, or when the item is not in the set.
			if (set == null || !set.remove(disposable)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Disposes all the disposables.
	 */
	public void clear() {
		if (disposed) {
			return;
		}

		OpenHashSet<Disposable> set;
		synchronized (this) {
			if (disposed) {
				return;
			}
			set = observers;
			observers = null;
		}

		disposeObservers(set);
	}

	void disposeObservers(OpenHashSet<Disposable> set) {
		if (set == null) {
			return;
		}
		// Every element is tried before any error is thrown, and instanceof also skips null
		// entries. Fatal errors are rethrown at once by throwIfFatal, a single other error is
		// rethrown alone, and two or more are wrapped in a CompositeException.
		List<Throwable> errors = null;
		Object[] array = set.keys();
		for (Object o : array) {
			if (o instanceof Disposable) {
				try {
					((Disposable) o).dispose();
				} catch (Throwable e) {
					io.reactivex.exceptions.Exceptions.throwIfFatal(e);
					if (errors == null) {
						errors = new ArrayList<>();
					}
					errors.add(e);
				}
			}
		}
		if (errors != null) {
			if (errors.size() == 1) {
				throw ExceptionHelper.wrapOrThrow(errors.get(0));
			}
			throw new io.reactivex.exceptions.CompositeException(errors);
		}
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}

		OpenHashSet<Disposable> set;
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			set = observers;
			observers = null;
		}

		disposeObservers(set);
	}
}
