/*
 * Lazy initializer that reads the enabled-widget names from the widget preferences into a new
 * HashSet.
 */
package com.obralix.music.data.local.preference;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class WidgetEnabledSetLoader extends Lambda<HashSet<String>> implements Function0<HashSet<String>> {
    public static final WidgetEnabledSetLoader INSTANCE = new WidgetEnabledSetLoader();

    WidgetEnabledSetLoader() {
        super(0);
    }

    @Override
    public final HashSet<String> invoke() {
        Set<String> setWidget;
        SharedPreferences prefs = WidgetStatePreferences.getSharedPreferences(WidgetStatePreferences.instance);
        // Returns an empty set if the preferences are unavailable or the key is absent, otherwise
        // a copy, since the set from getStringSet must not be modified.
        return (prefs == null || (setWidget = prefs.getStringSet(WidgetStatePreferences.PREF_KEY_LIST_WIDGET_ENABLED, null)) == null) ? new HashSet<String>() : new HashSet<String>(setWidget);
    }
}
