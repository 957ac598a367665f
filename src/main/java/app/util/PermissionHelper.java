/*
 * Picks the storage permissions for the running API level and checks whether they are granted.
 */
package app.util;

import android.Manifest;
import android.os.Build;

import com.blankj.utilcode.util.PermissionUtils;

public class PermissionHelper {

    public static String[] getRequiredPermissions() {
        String[] permissions;
        // From API 33, audio files need the media audio permission instead of the external storage
        // pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_AUDIO,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }
        return permissions;
    }

    public static boolean hasStoragePermission() {
        return PermissionUtils.isGranted(getRequiredPermissions());
    }
}
