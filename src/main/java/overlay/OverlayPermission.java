package overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.utility.RuntimePermissions;

/**
 * The "draw over other apps" permission the lock screen player needs.
 */
public class OverlayPermission {

    private static OverlayPermission instance;

    public static synchronized OverlayPermission getInstance() {
        if (instance == null) {
            instance = new OverlayPermission();
        }
        return instance;
    }

    public boolean hasPermission(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * True when the device has a settings screen where the permission can be granted.
     */
    public boolean isSupported() {
        Context context = Utils.getApp();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public void requestPermission(Context context) {
        RuntimePermissions.requestOverlayPermission(context);
    }
}
