// Stand-in for the vendor's utility library com.utility, written from its callers in this app.
package com.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * Tells the listener each time the soft keyboard opens or closes over the activity. The
     * keyboard counts as open while it covers more than a quarter of the content's height.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int screenHeight = root.getRootView().getHeight();
                boolean isVisible = screenHeight - frame.bottom > screenHeight / 4;
                if (isVisible != visible) {
                    visible = isVisible;
                    listener.onToggleSoftKeyboard(isVisible);
                }
            }
        });
    }
}
