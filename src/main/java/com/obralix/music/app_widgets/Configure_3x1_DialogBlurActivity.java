/*
 * Configuration dialog for the 3x1 widget: it supplies the preview layout and dimensions, then 50
 * ms after onReady2 it sends two update broadcasts. One is limited to runtime-registered receivers
 * in the app package and names app_widget_3x1 with only the configured id. The other is an
 * explicit ACTION_APPWIDGET_UPDATE to AppWidget_size_3x1 with every id placed for that provider.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

public class Configure_3x1_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int getPreviewLayout() {
        return R.layout.app_widget_3x1_preview;
    }

    @Override
    protected void onReady2() {
        // The Handler uses the calling thread's looper, so the broadcasts go out from that thread
        // after the delay.
        Handler handler = new Handler();
        handler.postDelayed(this::sendWidgetUpdateBroadcast, 50);
    }

    @Override
    protected int[] getPreviewDimensions() {
        return new int[]{240, 80, 4};
    }

    private void sendWidgetUpdateBroadcast() {
        try {
            // Broadcast within the app:
            final Intent updateIntent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
            updateIntent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_3x1");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            updateIntent.setPackage("com.obralix.music.mp3.mp3player");
            context.sendBroadcast(updateIntent);

            // Send to the AppWidgetProvider:
            final Intent updateAppWidgetIntent = new Intent(context, AppWidget_size_3x1.class);
            updateAppWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            final int[] appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, AppWidget_size_3x1.class));
            // No placed widgets means no explicit update is sent.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                updateAppWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(updateAppWidgetIntent);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
