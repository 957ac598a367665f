package com.obralix.music.app_widgets;

import android.content.Context;

import app.widget.BaseAppWidget;

import com.obralix.music.mp3.mp3player.R;

public class AppWidget_size_4x1_Classic extends BaseAppWidget {
    private static AppWidget_size_4x1_Classic instance = null;

    /**
     * Created lazily on first call. Synchronized so that racing first calls still share one
     * instance.
     */
    public static synchronized AppWidget_size_4x1_Classic getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_4x1_Classic();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{300, 80, 4};
    }

    @Override
    protected Class<?> getConfigActivity() {
        return Configure_4x1_Classic_DialogBlurActivity.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The plain classic layout is used only when none of the three height checks match. Any
        // match selects the large layout.
        return !isMaxHeightMedium(context) && !isMaxHeightSmall(context) && !isMaxHeightLarge(context)
                ? R.layout.app_widget_classic
                : R.layout.app_widget_classic_large;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
