package miniplayer;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the floating video mini player can be shown: it is a window drawn over other
 * apps, which needs the overlay permission from Android 6 on.
 */
public final class MiniPlayerSupport {

    private static final MiniPlayerSupport INSTANCE = new MiniPlayerSupport();

    private MiniPlayerSupport() {
    }

    public static MiniPlayerSupport getInstance() {
        return INSTANCE;
    }

    public boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
