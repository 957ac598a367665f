/*
 * Static accessors for browser settings kept in shared preferences: address-bar visibility and ad
 * blocking, both true when never set, plus an incognito flag.
 */
package com.obralix.music.ui.browser.controller;

import android.content.Context;

import com.utility.SharedPreference;

public class BrowserPreferences {
    public static boolean isIncognito(Context context) {
        // Always false, whatever is stored; the context is not read.
        return false;
    }

    public static void setShowAddressBar(Context context, boolean showAddressBar) {
        SharedPreference.setBoolean(context, "pref_show_address_bar", showAddressBar);
    }

    public static boolean isShowAddressBar(Context context) {
        return SharedPreference.getBoolean(context, "pref_show_address_bar", Boolean.TRUE);
    }

    public static boolean isUseAdBlocker(Context context) {
        return SharedPreference.getBoolean(context, "pref_use_ad_blocker", Boolean.TRUE);
    }

    public static void setUseAdBlocker(Context context, boolean useAdBlocker) {
        SharedPreference.setBoolean(context, "pref_use_ad_blocker", useAdBlocker);
    }
}
