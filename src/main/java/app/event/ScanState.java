/*
 * Names the two phases of a scan: in progress and finished.
 */
package app.event;

public enum ScanState {
    SCANNING, SCAN_DONE
}
