/*
 * Starts MusicService with a pause action, using a foreground-service start, and then finishes the
 * activity. Opening this activity therefore only forwards a pause request to the service.
 */
package com.obralix.music.ui.custom;

import android.content.Intent;
import android.os.Bundle;

import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.DebugLog;

public class ActivityBindService extends BaseActivity {
    /**
     * Sends the pause action to the foreground service (MusicService) and closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent i = new Intent(this, MusicService.class);
            i.setAction("com.obralix.music.mp3.mp3player.pause");
            androidx.core.content.ContextCompat.startForegroundService(this, i);
        } catch (Exception je) {
            DebugLog.loge(je);
        }
        // This runs even when starting the service throws, so the activity closes either way.
        finish();
    }
}
