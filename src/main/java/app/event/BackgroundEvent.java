/*
 * Pairs a background event type with varargs arguments, both fixed at construction.
 */
package app.event;

public class BackgroundEvent {
    private final BackgroundEventType type;

    private final Object[] args;

    public BackgroundEvent(BackgroundEventType type, Object... args) {
        this.type = type;
        this.args = args;
    }

}
