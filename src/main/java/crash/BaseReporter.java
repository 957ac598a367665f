package crash;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseReporter extends MainCoroutineDispatcher implements Delay {
    private BaseReporter() {}

    /**
     * Subclasses must pass a DefaultConstructorMarker because the no-argument constructor is private.
     */
    public BaseReporter(DefaultConstructorMarker marker) {
        this();
    }
}
