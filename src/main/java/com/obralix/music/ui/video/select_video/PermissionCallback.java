/*
 * Callback passed to the permission snackbar of a SelectVideoActivity, deciding what to do about
 * storage access when it runs. If the storage permissions are already granted, it has the activity
 * load videos. If a rationale should be shown, it opens this app's system settings page through
 * the activity's intent launcher, and the result of that launcher re-checks permissions. Otherwise
 * it re-runs checkAndLoadData without starting a permission request.
 */
package com.obralix.music.ui.video.select_video;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.PermissionUtils;

import app.video.utils.VideoUtils;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PermissionCallback extends Lambda implements Function0 {
    final Context context;
    final SelectVideoActivity activity;

    PermissionCallback(Context context, SelectVideoActivity activity) {
        super(0);
        this.context = context;
        this.activity = activity;
    }

    public final void requestPermission() {
        VideoUtils videoUtils = VideoUtils.INSTANCE;
        String[] storagePermissions = videoUtils.getStoragePermissions();
        if (!PermissionUtils.isGranted(Arrays.copyOf(storagePermissions, storagePermissions.length))) {
            if (videoUtils.shouldShowPermissionRationale(context)) {
                Intent intent = IntentUtils.getLaunchAppDetailsSettingsIntent(activity.getPackageName(), false);
                // The settings intent is launched only when some activity can handle it; otherwise
                // nothing happens.
                if (IntentUtils.isIntentAvailable(intent)) {
                    activity.intentLauncher.launch(intent);
                }
            } else {
                activity.checkAndLoadData(false);
            }
        } else {
            activity.refreshPermissionState();
        }
    }

    @Override
    public Object invoke() {
        requestPermission();
        return Unit.INSTANCE;
    }
}
