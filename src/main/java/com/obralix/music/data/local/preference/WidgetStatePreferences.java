/*
 * Tracks which widgets are enabled, and whether a first status check has run, in a
 * shared-preferences file. Both the preferences and the enabled-name set are loaded once through
 * lazy holders; the set loader itself reads the preferences through getSharedPreferences.
 * enableWidget and disableWidget change the cached set and write the whole set back, while
 * isWidgetEnabled reads only the cached set.
 */
package com.obralix.music.data.local.preference;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps track of which app widgets are enabled, backed by shared preferences.
 */
public final class WidgetStatePreferences {

    static final String PREF_WIDGET_STATE = "WIDGET_STATE_PREF";
    static final String PREF_ENABLE_MODE = "first_check_widget_status";
    static final String PREF_KEY_LIST_WIDGET_ENABLED = "list_widget_enable";

    public static final WidgetStatePreferences instance = new WidgetStatePreferences();

    private static final Lazy preferencesLazy = LazyKt.lazy(WidgetPrefsLoader.INSTANCE);

    // Names of the enabled widgets, loaded lazily from preferences
    private static final Lazy enabledWidgetsLazy = LazyKt.lazy(WidgetEnabledSetLoader.INSTANCE);

    private WidgetStatePreferences() {
    }

    // Gives the loaders access to the lazily created preferences
    public static final SharedPreferences getSharedPreferences(WidgetStatePreferences preferences) {
        // Static entry taking the instance, through which the set loader reaches the lazily
        // created preferences.
        return preferences.loadPreferences();
    }

    private final SharedPreferences loadPreferences() {
        return (SharedPreferences) preferencesLazy.getValue();
    }

    private final SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = loadPreferences();
        // Null when the preferences could not be opened; callers skip writing in that case.
        return preferences != null ? preferences.edit() : null;
    }

    private final Set<String> getEnabledWidgets() {
        return (Set<String>) enabledWidgetsLazy.getValue();
    }

    /**
     * Whether the first widget status check is still pending.
     *
     * @return result true or false
     */
    public final boolean isFirstCheckWidgetStatus() {
        SharedPreferences preferences = loadPreferences();
        // Defaults to true while the key was never written; if the preferences are null,
        // checkNotNull throws instead of returning.
        Boolean firstCheck = preferences != null ? Boolean.valueOf(preferences.getBoolean(PREF_ENABLE_MODE, true)) : null;
        Intrinsics.checkNotNull(firstCheck);
        return firstCheck.booleanValue();
    }

    public final boolean isWidgetEnabled(String widgetName) {
        Intrinsics.checkNotNullParameter(widgetName, "widgetName");
        return getEnabledWidgets().contains(widgetName);
    }

    /**
     * Marks the first widget status check as done.
     */
    public final void markFirstCheckDone() {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putBoolean(PREF_ENABLE_MODE, false).apply();
        }
    }

    public final void disableWidget(String widgetName) {
        Intrinsics.checkNotNullParameter(widgetName, "widgetName");
        // Only a name that was present triggers a write; removing an absent name changes nothing.
        if (getEnabledWidgets().remove(widgetName)) {
            SharedPreferences.Editor editor = getEditor();
            if (editor != null) {
                SharedPreferences.Editor apply = editor.putStringSet(PREF_KEY_LIST_WIDGET_ENABLED, getEnabledWidgets());
                if (apply != null) {
                    apply.apply();
                }
            }
        }
    }

    public final void enableWidget(String widgetName) {
        Intrinsics.checkNotNullParameter(widgetName, "widgetName");
        // add returns false for a name already enabled, so a duplicate causes no write; apply
        // saves asynchronously.
        if (getEnabledWidgets().add(widgetName)){
            SharedPreferences.Editor editor = getEditor();
            if (editor != null) {
                SharedPreferences.Editor apply = editor.putStringSet(PREF_KEY_LIST_WIDGET_ENABLED, getEnabledWidgets());
                if (apply != null) {
                    apply.apply();
                }
            }
        }

    }

}
