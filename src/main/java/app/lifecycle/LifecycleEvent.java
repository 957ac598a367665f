/*
 * Names the six lifecycle stages that LifecycleDispatcher turns into view callbacks.
 */
package app.lifecycle;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
