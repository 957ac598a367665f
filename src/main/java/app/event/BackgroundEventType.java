/*
 * Lists the kinds of background event; a background change is the only one.
 */
package app.event;

public enum BackgroundEventType {
    BACKGROUND_CHANGED
}
