/*
 * Configuration dialog for the 2x1 widget. It gives DialogBlurActivity the preview layout and
 * dimensions, and after onReady2 it waits 50 ms and sends two update broadcasts. The first reaches
 * only runtime-registered receivers in the app package and carries the widget name with just the
 * id being configured. The second is an explicit ACTION_APPWIDGET_UPDATE to AppWidget_size_2x1
 * carrying all of its placed ids.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

import app.log.Logger;

public class Configure_2x1_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int getPreviewLayout() {
        return R.layout.app_widget_2x1_preview;
    }

    @Override
    protected void onReady2() {
        // The Handler binds to the calling thread's looper, so the send runs on that thread 50 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(this::sendWidgetUpdateBroadcast, 50);
    }

    @Override
    protected int[] getPreviewDimensions() {
        return new int[]{160, 80, 4};
    }

    private void sendWidgetUpdateBroadcast() {
        try {
            // Broadcast within the app:
            final Intent updateIntent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
            updateIntent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_2x1");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            updateIntent.setPackage("com.obralix.music.mp3.mp3player");
            context.sendBroadcast(updateIntent);

            // Send to the AppWidgetProvider:
            final Intent updateAppWidgetIntent = new Intent(context, AppWidget_size_2x1.class);
            updateAppWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            final int[] appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, AppWidget_size_2x1.class));
            // When no widget of this provider is placed, the explicit broadcast is skipped.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                updateAppWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(updateAppWidgetIntent);
            }
            Logger.log("Tester: ");
        } catch (Exception e) {
            Logger.log("Tester: " + e);
            DebugLog.loge(e);
        }
    }
}
