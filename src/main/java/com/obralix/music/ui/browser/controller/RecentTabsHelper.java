/*
 * Persists the browser's open tabs as a Gson JSON array and the selected tab's index under two
 * shared-preference keys. saveRecentTabs writes both keys together, and saveSelectedTabIndex
 * updates only the index. getSelectedTabIndex returns 0 when nothing has been stored.
 */
package com.obralix.music.ui.browser.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.model.RecentTab;

import com.google.gson.Gson;

public class RecentTabsHelper {
    public static List<RecentTab> getRecentTabs(Context context) {
        try {
            // With nothing stored, the default "[]" parses to an empty list; any failure is logged
            // and also returns an empty list.
            String json = SharedPreference.getString(context, "pref_browser_current_tabs", "[]");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // RecentTab objects rather than maps.
            Type type = new TypeToken<List<RecentTab>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLog.loge(e);
            return new ArrayList<>();
        }
    }

    public static int getSelectedTabIndex(Context context) {
        return SharedPreference.getInt(context, "pref_browser_current_tab_selected", 0);
    }

    public static void saveRecentTabs(Context context, List<RecentTab> tabs, int selectedTabIndex) {
        try {
            String json = new Gson().toJson(tabs);
            SharedPreference.setString(context, "pref_browser_current_tabs", json);
            SharedPreference.setInt(context, "pref_browser_current_tab_selected", selectedTabIndex);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void saveSelectedTabIndex(Context context, int selectedTabIndex) {
        SharedPreference.setInt(context, "pref_browser_current_tab_selected", selectedTabIndex);
    }
}
