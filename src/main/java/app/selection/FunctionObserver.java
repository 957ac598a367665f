/*
 * Adapts a Kotlin one-argument function into a LiveData Observer that passes each changed value to
 * the function. Equality and hash code follow the wrapped function, so two adapters around the
 * same function count as the same observer.
 */
package app.selection;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    @Override
    public final boolean equals(Object obj) {
        // Only another object that is both an Observer and a FunctionAdapter can be equal.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object obj) {
        function.invoke(obj);
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
