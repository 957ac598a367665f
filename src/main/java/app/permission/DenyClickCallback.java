/*
 * Kotlin-style no-argument callback singleton that hides the shared permission snackbar and
 * returns Unit when invoked. show passes it as the dismiss step of the grant action.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DenyClickCallback extends Lambda implements Function0 {
    public static final DenyClickCallback INSTANCE = new DenyClickCallback();

    DenyClickCallback() {
        super(0);
    }

    @Override
    public Object invoke() {
        onDismiss();
        return Unit.INSTANCE;
    }

    public final void onDismiss() {
        PermissionSnackbarManager.instance.hideSnackbar();
    }
}
