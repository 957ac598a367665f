/*
 * Adds an onCreate callback to the LazyView contract for lifecycle-aware views.
 */
package app.lifecycle;

import app.base.LazyView;

public interface LifecycleListener extends LazyView {
    void onCreate();
}
