/*
 * Supplies the 5x5 layout and the tallest size here, 350 by 550 at scale 4, to DialogBlurActivity.
 * When onServiceReady runs, it waits 50 ms, broadcasts "app_widget_5x5" for the current
 * appWidgetId, and then sends a standard update to all placed AppWidget_5x5 widgets.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

public class Act_5x5_DialogBlurActivity extends DialogBlurActivity {
    @Override
    protected int[] getPreviewSize() {
        return new int[]{350, 550, 4};
    }

    @Override
    protected void onServiceReady(){
        new Handler().postDelayed(() -> {
            try {
                Intent intent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
                intent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_5x5");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                context.sendBroadcast(intent);

                Intent intent1 = new Intent(context, AppWidget_5x5.class);
                intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The lookup and both sends sit inside the try block, so a failure at any step is
                // logged and the remaining steps are skipped.
                int[] ids = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(new ComponentName(context, AppWidget_5x5.class));
                if (ids != null && ids.length > 0) {
                    intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    context.sendBroadcast(intent1);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }, 50L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_widget_5x5;
    }
}
