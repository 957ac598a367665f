/*
 * Ties the small widget layout to a 4x2 size triple for DialogBlurActivity. After the service is
 * ready, a delayed task sends "app_widget_small_4x2" for the current appWidgetId and then a
 * standard update naming every placed AppWidget_4x2 instance.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

//kich thuoc wxh
public class Act_4x2_DialogBlurActivity extends DialogBlurActivity {
    @Override
    protected void onServiceReady() {
        // Posting with a 50 ms delay on a Handler for the current thread's looper runs the refresh
        // after onServiceReady has returned; any exception inside is logged, not rethrown.
        new Handler().postDelayed(() -> {
            try {
                Intent intent = new Intent("com.obralix.music.mp3.mp3player.appwidgetupdate");
                intent.putExtra("com.obralix.music.mp3.mp3playerapp_widget_name", "app_widget_small_4x2");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                context.sendBroadcast(intent);

                Intent intent1 = new Intent(context, AppWidget_4x2.class);
                intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(new ComponentName(context, AppWidget_4x2.class));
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
        return R.layout.app_widget_small;
    }

    /**
     * Function resize width with height
     *
     * @return int[] {widthDesign, heightDesign, scaleResize(scale might be:2,3,4,..)}
     */
    @Override
    protected int[] getPreviewSize() {
        // With 250 by 150, the width-to-height ratio is 5:3.
        return new int[]{250, 150, 4};
    }
}
