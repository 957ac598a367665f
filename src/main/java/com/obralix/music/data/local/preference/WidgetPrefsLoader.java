/*
 * Lazy initializer for the widget-state preferences file, opened in private mode (0) from the
 * application instance.
 */
package com.obralix.music.data.local.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.obralix.music.BaseApplication;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class WidgetPrefsLoader extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
    public static final WidgetPrefsLoader INSTANCE = new WidgetPrefsLoader();

    WidgetPrefsLoader() {
        super(0);
    }

    @Override
    public final SharedPreferences invoke() {
        Context context = BaseApplication.getInstance();
        if (context != null) {
            return context.getSharedPreferences(WidgetStatePreferences.PREF_WIDGET_STATE, 0);
        }
        // No application yet means null, and the lazy holder keeps that null for later calls too.
        return null;
    }
}
