/*
 * Drops any click that comes 1000 ms or less after the previous one and passes the others to
 * onSingleClick.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public final void onClick(View v) {

        long now = SystemClock.uptimeMillis();
        long delta = now - lastClickTime;
        // Updated even for dropped clicks, so taps every 500 ms after the first are all ignored.
        lastClickTime = now;

        if (delta <= 1000) return;

        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
