// Stand-in for Play services' CancellationTokenSource (com.google.android.gms.tasks).
package com.google.android.gms.tasks;

public class CancellationTokenSource {

    /**
     * The stand-in tasks are complete when handed out, so there is never work left to cancel.
     */
    public void cancel() {
    }
}
