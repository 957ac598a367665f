package app.task;

import java.util.ArrayList;
import java.util.List;

import yg.f_2;
import yg.i_2;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, mg.a_2 {
	/**
	 * Stays null until the first add, and is set back to null by clear and dispose.
	 */
	i_2<Disposable> observers;

	volatile boolean disposed;

	@Override
	public boolean a(Disposable disposable) {
		ng.b_2.d(disposable, "disposable is null");
		// The unlocked read of the volatile flag skips the lock once disposed. The check is
		// repeated under the lock.
		if (!disposed) {
			synchronized (this) {
				if (!disposed) {
					i_2<Disposable> set = observers;
					if (set == null) {
						set = new i_2<>();
						observers = set;
					}
					set.a(disposable);
					return true;
				}
			}
		}
		// Adding after disposal disposes the new item at once and returns false.
		disposable.dispose();
		return false;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public boolean c(Disposable disposable) {
		// Disposes only when this container held and removed the item. d alone removes without
		// disposing.
		if (d(disposable)) {
			disposable.dispose();
			return true;
		}
		return false;
	}

	@Override
	public boolean d(Disposable disposable) {
		ng.b_2.d(disposable, "disposables is null");
		if (disposed) {
			return false;
		}

		synchronized (this) {
			if (disposed) {
				return false;
			}

			i_2<Disposable> set = observers;
			if (set == null || !set.e(disposable)) {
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

		i_2<Disposable> set;
		synchronized (this) {
			if (disposed) {
				return;
			}
			set = observers;
			// The set is detached under the lock and disposed outside it.
			observers = null;
		}

		disposeObservers(set);
	}

	void disposeObservers(i_2<Disposable> set) {
		if (set == null) {
			return;
		}
		List<Throwable> errors = null;
		Object[] array = set.b();
		// Every item is disposed even if an earlier one throws. One failure is rethrown alone,
		// several are wrapped together.
		for (Object o : array) {
			if (o instanceof Disposable) {
				try {
					((Disposable) o).dispose();
				} catch (Throwable e) {
					kg.b_2.b(e);
					if (errors == null) {
						errors = new ArrayList<>();
					}
					errors.add(e);
				}
			}
		}
		if (errors != null) {
			if (errors.size() == 1) {
				throw f_2.c(errors.get(0));
			}
			throw new kg.a_2(errors);
		}
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}

		i_2<Disposable> set;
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
