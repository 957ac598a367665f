/*
 * Wraps a single string value for delivery as an event.
 */
package app.event;

public class StringEvent {
    String value;

    public StringEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
