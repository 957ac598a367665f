/*
 * Reads a stored ".VIDEO_SUGGESTED_DIALOG" flag and builds a non-cancelable tip dialog; closing it
 * hands control to the activity's overlay and permission checks.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivityBase;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import dialog.DialogUtils;

public class VideoSuggestedDialog {

    public static boolean shouldShowVideoSuggestedDialog(Context context) {
        // Defaults to false when never written, and nothing in this class writes the flag.
        return SharedPreference.getBoolean(context, ".VIDEO_SUGGESTED_DIALOG", false);
    }

    private static void dismissVideoDialog(Dialog videoDialog, View v) {
        videoDialog.dismiss();
    }

    private static void onVideoDialogDismissed(MainActivityBase activity, DialogInterface dialog) {
        DebugLog.loge("VideoSuggestedDialog - OnDismissListener");
        if (activity != null) {
            activity.checkOverlayOrPerms();
        }
    }

    public Dialog createVideoSuggestedDialog(MainActivityBase activity) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_suggested_video_tab, null);

        Dialog videoDialog = DialogUtils.createBaseBuilder(activity)
                .customView(layout, false)
                .cancelable(false)
                .build();

        if (videoDialog.getWindow() != null) {
            // Guarded because getWindow() may return null, in which case the background is left as
            // built.
            videoDialog.getWindow().setBackgroundDrawableResource(R.color.transfer);
        }

        // This button is the only way to close the dialog, since it is built non-cancelable.
        layout.findViewById(R.id.btn_got_it)
                .setOnClickListener(v -> dismissVideoDialog(videoDialog, v));

        videoDialog.setOnDismissListener(dialog -> onVideoDialogDismissed(activity, dialog));

        // A failing show() is only logged, and the dialog is still returned.
        try {
            videoDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return videoDialog;

    }
}
