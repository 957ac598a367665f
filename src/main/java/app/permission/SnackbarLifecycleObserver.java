/*
 * Clears the shared permission snackbar when the activity it was created for is destroyed. If the
 * snackbar's context chain does not reach the destroyed owner, it is left untouched, so a snackbar
 * from a newer activity survives. Otherwise the snackbar is dismissed, the stored reference
 * cleared and the listener map emptied. The map is also emptied when no snackbar is stored.
 */
package app.permission;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarLifecycleObserver implements DefaultLifecycleObserver {

    SnackbarLifecycleObserver() {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        PermissionSnackbarManager manager = PermissionSnackbarManager.instance;
        Snackbar snackbar = manager.getSnackbar();
        if (snackbar != null) {
            if (!belongsTo(snackbar, owner)) {
                return;
            }
            snackbar.dismiss();
        }

        manager.setSnackbar(null);
        PermissionSnackbarManager.getListeners().clear();
    }

    /**
     * Walks ContextWrapper base contexts, such as a theme wrapper around the activity, until it
     * meets the owner or a context that is not a wrapper.
     */
    private static boolean belongsTo(@NonNull Snackbar snackbar, @NonNull LifecycleOwner owner) {
        Context context = snackbar.getContext();
        while (context instanceof ContextWrapper) {
            if (context == owner) {
                return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == owner;
    }
}
