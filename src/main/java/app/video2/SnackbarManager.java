/*
 * Holds one app-wide snackbar in static fields and tells registered listeners how much bottom
 * space it takes. show() builds the snackbar once through PermissionSnackbarManager, with text and
 * action label from string resources, ties its cleanup to the activity lifecycle and displays it.
 * While a snackbar is held, further show() calls only reset the dismissing flag. Listeners receive
 * the view height from onShown and 0 from onDismissed, after which the listener set is emptied.
 * dispatchDismiss() marks the bar as dismissing, so isShown() and getBottomOffset() report it gone
 * before it is hidden.
 */
package app.video2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.obralix.music.mp3.mp3player.R;

import kotlin.Unit;

import java.util.Map;
import java.util.WeakHashMap;

import app.permission.PermissionSnackbarManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class SnackbarManager {
    public static final SnackbarManager INSTANCE = new SnackbarManager();
    /**
     * Keys are held weakly, so registering here does not keep a listener alive; Unit is only a
     * placeholder value that makes the map act as a set, and adding a listener twice keeps one
     * entry.
     */
    private static final WeakHashMap<SnackbarListener, Unit> listeners = new WeakHashMap<>();
    private static Snackbar snackbar = null;
    /**
     * Set by dispatchDismiss() and cleared only by show(); while true, isShown() is false and
     * getBottomOffset() returns 0 even if the bar is still on screen.
     */
    private static boolean dismissing = false;

    private static int bottomOffset;

    private SnackbarManager() {
    }

    public static WeakHashMap<SnackbarManager.SnackbarListener, Unit> getListeners() {
        return listeners;
    }

    /**
     * Only asks listeners, in WeakHashMap's undefined iteration order; the bar itself is not
     * hidden here, listener exceptions are swallowed, and the flag stays set either way.
     */
    private void dispatchDismiss() {
        dismissing = true;
        try {
            // stops at the first listener that returns true
            for (SnackbarListener item : listeners.keySet()) {
                if (item != null && item.canDismiss()) {
                    break;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The field is cleared here, or when the snackbar reports itself dismissed, so the next show()
     * builds a new one.
     */
    public void dismiss() {
        // A held snackbar that is not showing is left in place, so the field keeps its reference
        // in that case.
        if (snackbar != null && snackbar.isShown()) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            snackbar = null;
        }
    }

    public int getBottomOffset() {
        // Example: a shown 144-pixel bar gives 144; after dispatchDismiss() or once hidden it
        // gives 0.
        return isShown() ? bottomOffset : 0;
    }

    public Snackbar getSnackbar() {
        return snackbar;
    }

    public boolean isShown() {
        return !dismissing && snackbar != null && snackbar.isShown();
    }

    public void addListener(@NonNull SnackbarListener listener) {
        listeners.put(listener, Unit.INSTANCE);
    }

    /**
     * Replaces the reference without dismissing the previous bar or attaching the callbacks that
     * show() adds.
     */
    public void setSnackbar(@Nullable Snackbar snackbar) {
        SnackbarManager.snackbar = snackbar;
    }

    public void show(@NonNull AppCompatActivity context) {
        dismissing = false;
        if (snackbar == null) {
            String message = String.format("\n%s\n", context.getString(R.string.str_lbl_permission_storage_denied));
            String grantStr = context.getString(R.string.str_lbl_grant);

            // The first callback runs dispatchDismiss() and the second dismiss(); both return Unit
            // as the factory's callback type requires.
            snackbar = PermissionSnackbarManager.createSnackbar(
                    context,
                    message,
                    grantStr,
                    () -> {
                        INSTANCE.dispatchDismiss();
                        return Unit.INSTANCE;
                    },
                    () -> {
                        INSTANCE.dismiss();
                        return Unit.INSTANCE;
                    });

            // The observer drops the held snackbar and every listener, so the static fields stop
            // pointing at this activity's views. A snackbar built later by another activity is
            // left alone.
            final Snackbar created = snackbar;
            context.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    Snackbar current = SnackbarManager.INSTANCE.getSnackbar();
                    if (current != null) {
                        if (current != created) {
                            return;
                        }
                        current.dismiss();
                    }
                    SnackbarManager.INSTANCE.setSnackbar(null);
                    SnackbarManager.getListeners().clear();
                }
            });

            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(@NonNull Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    // Each listener hears 0 pixels, then the set is emptied, so listeners of this
                    // bar get no events from the next one unless added again.
                    for (Map.Entry<SnackbarManager.SnackbarListener, Unit> entry : SnackbarManager.getListeners().entrySet()) {
                        SnackbarManager.SnackbarListener item = entry.getKey();
                        item.onProgress(0);
                    }
                    SnackbarManager.getListeners().clear();
                    // Matching first keeps a newer snackbar stored by show() or setSnackbar() from
                    // being dropped by an older bar's callback.
                    if (SnackbarManager.INSTANCE.getSnackbar() == transientBottomBar) {
                        SnackbarManager.INSTANCE.setSnackbar(null);
                    }
                }

                @Override
                public void onShown(@NonNull Snackbar transientBottomBar) {
                    super.onShown(transientBottomBar);
                    // Stored before the loop so getBottomOffset() returns it below; listeners get
                    // 0 instead if dispatchDismiss() already ran.
                    SnackbarManager.bottomOffset = transientBottomBar.getView().getHeight();
                    for (Map.Entry<SnackbarManager.SnackbarListener, Unit> entry : SnackbarManager.getListeners().entrySet()) {
                        SnackbarManager.SnackbarListener item = entry.getKey();
                        item.onProgress(SnackbarManager.INSTANCE.getBottomOffset());
                    }
                }
            });
            if (snackbar != null) {
                snackbar.show();
            }
        }
    }

    public interface SnackbarListener {

        /**
         * Returning true ends dispatchDismiss()'s loop over the remaining listeners.
         */
        boolean canDismiss();

        void onProgress(int bottomOffset);
    }
}
