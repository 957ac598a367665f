/*
 * Sets the preview values and layout for the 4x5 widget's blur dialog, then refreshes widgets once
 * the base activity calls onReady2. The refresh sends two broadcasts: a custom update for this
 * dialog's single appWidgetId to receivers registered at runtime, then a standard update to the
 * AppWidget_size_4x5 provider for every id it has bound.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

public class Act_4x5_DialogBlurActivity extends DialogBlurActivity {

    @Override
    protected int[] getPreviewDimensions() {
        return new int[]{250, 450, 4};
    }

    @Override
    protected int getPreviewLayout() {
        return R.layout.app_widget_big;
    }

    private void refreshWidgets() {
        try {
            // The widget kind travels as an extra next to only this dialog's id; appWidgetId and
            // context are inherited fields.
            Intent intent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
            intent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_big_4x5");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            // This flag skips manifest-declared receivers, and setPackage keeps delivery inside
            // the app package.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.obralix.music.mp3.mp3player");
            context.sendBroadcast(intent);

            Intent intent2 = new Intent(context, AppWidget_size_4x5.class);
            intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_size_4x5.class));
            // With no bound 4x5 widgets, the provider broadcast is skipped.
            if (ids != null && ids.length > 0) {
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent2);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onReady2() {
        // new Handler() binds to the calling thread's Looper, so refreshWidgets runs there 50 ms
        // later rather than inside onReady2.
        new Handler().postDelayed(this::refreshWidgets, 50);
    }
}
