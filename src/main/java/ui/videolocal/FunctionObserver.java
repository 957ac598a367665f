/*
 * Adapts a Kotlin one-argument function into a LiveData Observer. Each onChanged value is passed
 * to the wrapped function, and two adapters compare equal and hash alike when they wrap equal
 * functions.
 */
package ui.videolocal;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function1) {
        this.function = function1;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final boolean equals(Object object) {
        // Any observer that is also a FunctionAdapter qualifies, so equality depends only on the
        // two delegates.
        if (!(object instanceof Observer) || !(object instanceof FunctionAdapter)) {
            return false;
        }
        return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) object).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
