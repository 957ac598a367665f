/*
 * Enumerates five constants, MISSING through LATEST, naming backpressure handling modes.
 */
package app.rx;

public enum BackpressureStrategy {
    MISSING, ERROR, BUFFER, DROP, LATEST
}
