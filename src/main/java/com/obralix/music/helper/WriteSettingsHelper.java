/*
 * Sets a song as ringtone only once the write-settings permission is granted. If the permission is
 * missing, the song is kept and the settings screen opens. The host must forward its activity
 * result so the save can be retried.
 */
package com.obralix.music.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;

import app.util.SongUtils;

public class WriteSettingsHelper {
    private final Context context;
    private Song pendingSong;

    public WriteSettingsHelper(Context context) {
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the only one handled. On success the kept song is saved, and on
        // denial a toast is shown.
        if (requestCode == 10) {
            if (SongUtils.canWriteSettings(context)) {
                if (pendingSong != null) {
                    saveSongWithPermission(pendingSong);
                }
            } else {
                SongUtils.showStringResourceToast(context, R.string.str_lbl_alert_write_settings_has_been_denied, "wri_perdeny");
            }
        }
    }

    @SuppressLint("NewApi")
    public void saveSongWithPermission(Song pendingSong) {
        if (!SongUtils.canWriteSettings(context)) {
            // Save reference for later
            this.pendingSong = pendingSong;
            // Open settings screen
            SongUtils.openWriteSettings(context);
        } else {
            SongUtils.setAsRingtone(context, pendingSong);
        }
    }
}
