package crash;

import async.DelaySupport;
import async.MainDispatcher;

import marker.ConstructorMarker;

public abstract class BaseReporter extends MainDispatcher implements DelaySupport {
    private BaseReporter() {}

    /**
     * Subclasses must pass a ConstructorMarker because the no-argument constructor is private.
     */
    public BaseReporter(ConstructorMarker marker) {
        this();
    }
}
