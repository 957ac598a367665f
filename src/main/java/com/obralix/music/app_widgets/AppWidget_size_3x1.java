/*
 * Lazily created single instance of the 3x1 widget provider that gives the base widget class its
 * blur parameters, layout, settings dialog activity, widget name and a row count of one.
 */
package com.obralix.music.app_widgets;

import android.content.Context;

import app.widget.BaseAppWidget;

import com.obralix.music.mp3.mp3player.R;

public class AppWidget_size_3x1 extends BaseAppWidget {

    private static AppWidget_size_3x1 instance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppWidget_size_3x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_3x1();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{240, 80, 4};
    }

    @Override
    protected Class<?> getConfigActivity() {
        return Configure_3x1_DialogBlurActivity.class;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_3x1;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_3x1";
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
