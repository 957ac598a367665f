/*
 * Kotlin-style no-argument callback singleton that runs the manager's grant-click dismissal on its
 * shared instance and returns Unit. show passes it as the first step of the grant action.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GrantClickCallback extends Lambda implements Function0 {
    public static final GrantClickCallback INSTANCE = new GrantClickCallback();

    GrantClickCallback() {
        super(0);
    }

    @Override
    public Object invoke() {
        onGrantClick();
        return Unit.INSTANCE;
    }

    public final void onGrantClick() {
        PermissionSnackbarManager.dismissFromClick(PermissionSnackbarManager.instance);
    }
}
