/*
 * Adapts a Kotlin one-argument function into an AndroidX LiveData Observer that forwards each
 * change to the function. equals and hashCode delegate to the wrapped function, so two adapters
 * around the same function compare equal in equality-based lookups.
 */
package app.video.list;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function) {
        this.function = function;
    }

    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    public final void onChanged(Object object) {
        function.invoke(object);
    }

    public final boolean equals(Object obj) {
        // Any other object that is both an Observer and a FunctionAdapter is equal when its
        // delegate equals this one's.
        return obj instanceof Observer && obj instanceof FunctionAdapter ? Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate()) : false;
    }

    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}
