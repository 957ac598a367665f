/*
 * Configuration dialog for the 4x1 classic widget. It supplies the preview layout and dimensions,
 * then sends two update broadcasts 50 ms after onReady2. The app-internal one is restricted to
 * runtime-registered receivers and carries app_widget_4x1_classic plus only the configured id. The
 * explicit ACTION_APPWIDGET_UPDATE goes to AppWidget_size_4x1_Classic with all of that provider's
 * placed ids.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

public class Configure_4x1_Classic_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int getPreviewLayout() {
        return R.layout.app_widget_classic;
    }

    @Override
    protected void onReady2() {
        // The runnable runs 50 ms later on the looper of the thread that calls onReady2.
        Handler handler = new Handler();
        handler.postDelayed(this::sendWidgetUpdateBroadcast, 50);
    }

    @Override
    protected int[] getPreviewDimensions() {
        return new int[]{300, 80, 4};
    }

    private void sendWidgetUpdateBroadcast() {
        try {
            // Broadcast within the app:
            final Intent updateIntent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
            updateIntent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_4x1_classic");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            updateIntent.setPackage("com.obralix.music.mp3.mp3player");
            context.sendBroadcast(updateIntent);

            // Send to the AppWidgetProvider:
            final Intent updateAppWidgetIntent = new Intent(context, AppWidget_size_4x1_Classic.class);
            updateAppWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            final int[] appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, AppWidget_size_4x1_Classic.class));
            // An empty or null id list skips the provider broadcast.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                updateAppWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(updateAppWidgetIntent);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
