/*
 * Keeps one process-wide storage-permission snackbar in static fields, shared through the instance
 * singleton. show creates the snackbar on first use, attaches a SnackbarLifecycleObserver to the
 * activity, and shows the snackbar unless it is already shown or queued. The grant action first
 * runs GrantClickCallback, which sets the suppressed flag and asks one registered SnackbarListener
 * to dismiss. It then runs DenyClickCallback, which dismisses the snackbar and forgets the
 * listeners. Listeners are weak keys, so one no longer referenced elsewhere drops out by itself.
 */
package app.permission;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.blankj.utilcode.util.BarUtils;
import com.google.android.material.snackbar.Snackbar;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

import app.util.SongUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Manager for the snackbar requesting permissions to access storage.
 */
public final class PermissionSnackbarManager {

    /**
     * Holds no state of its own; every field is static, so all callers share one snackbar and one
     * listener map.
     */
    public static final PermissionSnackbarManager instance = new PermissionSnackbarManager();

    /*
     * Set once the grant action was clicked; while set, isShowing() reports false.
     */
    private static boolean suppressed;

    /*
     * Stores the current snackbar.
     */
    private static Snackbar snackbar;

    /**
     * Used as a weak set: the keys are the listeners and the Unit value carries nothing.
     */
    private static final WeakHashMap<SnackbarListener, Unit> listeners = new WeakHashMap<>();

    /**
     * Exposed so SnackbarLifecycleObserver can clear the listeners when the owning activity is
     * destroyed.
     */
    public static final WeakHashMap getListeners() {
        return listeners;
    }

    public static final void dismissFromClick(PermissionSnackbarManager manager) {
        manager.dismissInternal();
    }

    private PermissionSnackbarManager() {
    }

    public final Snackbar getSnackbar() {
        return snackbar;
    }

    /**
     * Example: after a grant click suppressed is true, so this returns false even while the
     * snackbar is still on screen, until the next show call resets it.
     */
    public final boolean isShowing() {
        return !suppressed && snackbar != null && snackbar.isShownOrQueued();
    }

    /**
     * Does nothing unless the snackbar is shown or queued. Otherwise it dismisses it, drops the
     * reference so the next show builds a new one, and clears all listeners.
     */
    public final void hideSnackbar() {
        if (snackbar != null && snackbar.isShownOrQueued()) {
            Snackbar current = snackbar;
            if (current != null) {
                current.dismiss();
            }

            snackbar = null;
            listeners.clear();
        }

    }

    /**
     * Adding the same listener twice keeps a single entry, since it is a map key.
     */
    public final void addListener(SnackbarListener listener) {
        listeners.put(listener, Unit.INSTANCE);
    }

    public final void setSnackbar(Snackbar snackbar) {
        PermissionSnackbarManager.snackbar = snackbar;
    }

    /**
     * onClickGrant runs before dismiss. With show's callbacks, a listener therefore gets
     * tryDismiss before hideSnackbar clears the listener map.
     */
    private static final void onGrantClicked(Function0 onClickGrant, Function0 dismiss, View it) {
        onClickGrant.invoke();
        dismiss.invoke();
    }

    /**
     * Prefers the anchor_snackbar view and falls back to the activity's content view. It returns
     * null when neither exists, and show then leaves nothing on screen. The action text takes the
     * theme's home_accent_color.
     */
    public static final Snackbar createSnackbar(AppCompatActivity activity, String msg, String action,
                                                Function0<Unit> onClickGrant, Function0<Unit> dismiss) {
        View snackAnchor = activity.findViewById(R.id.anchor_snackbar);
        CoordinatorLayout.LayoutParams coordinatorParams = null;
        if (snackAnchor == null) {
            snackAnchor = activity.findViewById(android.R.id.content);
            if (snackAnchor == null) {
                return null;
            }
        }

        // -2 is Snackbar.LENGTH_INDEFINITE
        Snackbar snackbar = Snackbar.make(snackAnchor, msg, -2)
                .setAction(action, view -> onGrantClicked(onClickGrant, dismiss, view));

        View snackbarView = snackbar.getView();
        ((TextView) snackbarView.findViewById(com.utility.R.id.snackbar_action))
                .setTextColor(SongUtils.getContextThemeData(activity, R.attr.home_accent_color));

        try {
            ((TextView) snackbarView.findViewById(com.utility.R.id.snackbar_text)).setMaxLines(3);
        } catch (Exception e) {
        }

        // On API 30 and later, with CoordinatorLayout params and a navigation bar, the snackbar is
        // pinned to the bottom with a negative margin equal to the bar height. For example, a 48
        // px bar gives bottomMargin -48.
        if (Build.VERSION.SDK_INT >= 30) {
            ViewGroup.LayoutParams layoutParams = snackbarView.getLayoutParams();
            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                coordinatorParams = (CoordinatorLayout.LayoutParams) layoutParams;
            }

            try {
                if (coordinatorParams != null && BarUtils.isSupportNavBar()) {
                    // 80 is Gravity.BOTTOM
                    coordinatorParams.gravity = 80;
                    coordinatorParams.bottomMargin = -BarUtils.getNavBarHeight();
                    snackbarView.setLayoutParams(coordinatorParams);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

        return snackbar;
    }

    /**
     * Only the first key returned by the weak map's iterator is asked to dismiss. With no
     * listeners nothing is called, yet suppressed still becomes true.
     */
    private final void dismissInternal() {
        suppressed = true;
        Iterator<SnackbarListener> iterator = listeners.keySet().iterator();
        SnackbarListener listener = iterator.hasNext() ? iterator.next() : null;
        if (listener != null) {
            listener.tryDismiss();
        }

    }

    /**
     * Clearing suppressed first makes isShowing track the snackbar again. The lifecycle observer
     * is added on each call that finds no stored snackbar. If createSnackbar returns null, the
     * next call tries again.
     */
    public final void show(final AppCompatActivity activity) {
        suppressed = false;
        if (snackbar == null) {
            String deniedText = activity.getString(R.string.str_lbl_permission_storage_denied);
            Object[] formatArgs = new Object[]{deniedText};
            // Wraps the denied text in a newline on each side, e.g. "X" becomes "\nX\n".
            String msg = String.format("\n%s\n", Arrays.copyOf(formatArgs, formatArgs.length));
            String action = activity.getString(R.string.str_lbl_grant);
            snackbar = createSnackbar(activity, msg, action, GrantClickCallback.INSTANCE, DenyClickCallback.INSTANCE);
            activity.getLifecycle().addObserver(new SnackbarLifecycleObserver());
        }

        // Skips show when the snackbar is already displayed or queued, so repeated calls do not
        // queue it again.
        if (snackbar == null || !snackbar.isShownOrQueued()) {
            Snackbar current = snackbar;
            if (current != null) {
                current.show();
            }
        }

    }

    /**
     * dismissInternal ignores the boolean result.
     */
    public interface SnackbarListener {
        boolean tryDismiss();
    }

}
