/*
 * Lets the user set the blur overlay for the queue_2 widget, using a tall preview. After the
 * shared save step, it waits 50 ms and then sends two broadcasts. The first asks app-registered
 * receivers inside the package to update just this widget id. The second is a standard
 * widget-update broadcast to every placed AppWidgetQueue2 instance, sent only if at least one
 * exists.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue2;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

public class Configure_Widget_Queue_2_DialogBlurActivity extends DialogBlurActivity {
    @Override
    protected int getPreviewLayout() {
        return R.layout.app_widget_queue_2_preview;
    }

    @Override
    protected void onReady2(){//MusicPlayer.service has been started
        // Reached from saveWhenServiceReady, after settings are saved and finish() is requested.
        // The update is posted 50 ms later on the calling thread's looper.
        new Handler().postDelayed(this::sendWidgetUpdate, 50);
    }

    private void sendWidgetUpdate() {
        try {
            Intent intent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
            intent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_queue_2");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            // Only dynamically registered receivers get this first broadcast, and setPackage keeps
            // it inside the app.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.obralix.music.mp3.mp3player");
            context.sendBroadcast(intent);

            //update all queue_2 instance
            intent = new Intent(context, AppWidgetQueue2.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    new ComponentName(context, AppWidgetQueue2.class));
            // getAppWidgetIds gives an empty array when none is placed, so the broadcast is
            // skipped then.
            if (allWidgetIds != null && allWidgetIds.length > 0) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected int[] getPreviewDimensions() {
        // Width and height are the preview bitmap size in pixels for BackgroundRenderer.toBitmap.
        // The third value is the corner radius in dp.
        return new int[]{350, 550, 4};//W x H
    }
}
