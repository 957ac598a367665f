/*
 * On any broadcast it receives, starts the music service as a foreground service with its pause
 * action, logging any failure instead of letting it escape onReceive.
 */
package com.obralix.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent startIntent = new Intent(context, MusicService.class);
            startIntent.setAction("com.obralix.music.mp3.mp3player.pause");
            // startForegroundService is required for background starts on newer Android versions;
            // the compat helper falls back to startService on older ones.
            ContextCompat.startForegroundService(context, startIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
