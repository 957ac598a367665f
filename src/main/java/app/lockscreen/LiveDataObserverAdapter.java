/*
 * Adapts a Kotlin one-argument function to an AndroidX LiveData Observer: each onChanged value is
 * forwarded to the wrapped function, and the function's result is dropped. Equality and hash code
 * follow the wrapped function, so two adapters around the same function compare equal.
 */
package app.lockscreen;

import androidx.lifecycle.Observer;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class LiveDataObserverAdapter implements Observer, FunctionAdapter {
    private final Function1 function;

    LiveDataObserverAdapter(Function1 function) {
        // Stored as given; onChanged and hashCode both go through this reference.
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object p0) {
        function.invoke(p0);
    }

    @Override
    public final boolean equals(Object other) {
        // Only an Observer that is also a FunctionAdapter can match; the wrapped values from
        // getFunctionDelegate() are compared.
        return (other instanceof Observer) && (other instanceof FunctionAdapter) ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate()) : false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
