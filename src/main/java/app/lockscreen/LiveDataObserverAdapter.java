package app.lockscreen;

import androidx.lifecycle.Observer;

import gh.c_2;

import th.l_2;

import uh.h_2;
import uh.m_2;

/**
 * Adapts a function to a LiveData Observer; onChanged forwards each value unchanged.
 */
final class LiveDataObserverAdapter implements Observer, h_2 {
    private final l_2 function;

    LiveDataObserverAdapter(l_2 function) {
        this.function = function;
    }

    @Override
    public final c_2<?> a() {
        return function;
    }

    @Override
    public final void onChanged(Object p0) {
        function.invoke(p0);
    }

    @Override
    public final boolean equals(Object other) {
        // Only an Observer that is also h_2 can match; the wrapped values from a() are compared.
        return (other instanceof Observer) && (other instanceof h_2) ? m_2.a(a(), ((h_2) other).a()) : false;
    }

    @Override
    public final int hashCode() {
        // Hash comes from the wrapped function, the same value the equals check uses.
        return a().hashCode();
    }
}
