/*
 * Responds to any broadcast by launching BindServiceActivity; the new-task flag is needed because
 * a receiver's context is not an activity, and a failed launch is only logged.
 */
package com.obralix.music.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obralix.music.ui.custom.BindServiceActivity;
import com.utility.DebugLog;

public class StartupReceiver extends BroadcastReceiver {

    public StartupReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Intent intent1 = new Intent(context, BindServiceActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }
}
