/*
 * Reads and writes ad and UI settings through the SharedPreference utility, and each getter passes
 * its own default for when a key is absent. Some setters also push the new value into the AdConfig
 * singleton, so the running ad setup follows the stored one without a reload. getCacheAdTimeMillis
 * combines the stored hour count with isCacheAdTestMode, which needs both a stored flag and
 * FeatureFlags.enabled. The inter/opa frequency cap is stored under a key that prefixTestKey
 * builds, and both its getter and its setter go through that helper.
 */
package ads;

import android.content.Context;

import adsmanager.AdConfig;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import adsconfig.FeatureFlags;

import java.util.Map;

import com.google.gson.Gson;

import adsmodels.LayoutMode;
import adsmodels.SubTitleMode;

public final class AdsPreferences {
    /**
     * The constructor is private, so the instance methods are reached through this shared object,
     * while the static getters are called on the class itself.
     */
    public static final AdsPreferences INSTANCE = new AdsPreferences();

    private AdsPreferences() {}

    /**
     * Only a stored 1 comes back as 1. A missing value, null or any other number (for example 0 or
     * 3) comes back as 2.
     */
    public static int getConsentDebugGeography(Context context) {
            Integer integer = SharedPreference.getInt(context, "ConsentDebugGeography", 2);
            return (integer == null || integer.intValue() != 1) ? 2 : 1;
    }

    /**
     * Both getFreqCapInterOpaInMinute and setFreqCapInterOpaInMinute go through this, so they read
     * and write the same key, "test_freq_cap_inter_opa_in_minute".
     */
    private final String prefixTestKey(String key) {
            return "test_" + key;
    }

    public static boolean isCacheAdTestMode(Context context) {
            Boolean b = SharedPreference.getBoolean(context, "test_cache_ad_time", Boolean.FALSE);
            // Test mode needs both the stored flag and FeatureFlags.enabled, so the flag alone has
            // no effect while the feature is off.
            return b.booleanValue() && FeatureFlags.enabled;
    }

    public final void setMode(Context context, LayoutMode mode) {
            // The same key getAdsMode reads.
            SharedPreference.setInt(
                    context, "video_player_control_layout_mode", mode.getValue());
    }

    /**
     * Read back by isShowButtonSearchOnline, which defaults to true when nothing has been stored.
     */
    public final void setShowButtonSearchOnline(Context context, boolean enable) {
            SharedPreference.setBoolean(context, "show_button_search_online", enable);
    }

    public final void setShowGuideSearchOnline(Context context, boolean enable) {
            SharedPreference.setBoolean(context, "show_guide_search_online", enable);
    }

    public final void setShowNotifyWhenHeadsetConnected(Context context, boolean enable) {
            SharedPreference.setBoolean(context, "show_notify_when_headset_connected", enable);
    }

    /**
     * Updates both the stored flag and the live AdConfig. Changing only one of them would leave
     * isCacheAdTestMode and the running config out of step until the next reload.
     */
    public final void setTestCacheAdTime(Context context, boolean enable) {
            SharedPreference.setBoolean(context, "test_cache_ad_time", enable);
            AdConfig.Companion.getInstance().setTestCacheAdTime(enable);
    }

    /**
     * Returns raw JSON text that maps ad placement names to enabled flags, and callers parse it.
     * The default lists five placements, all true. setAdsEnableState overwrites this key with a
     * Gson-serialized map.
     */
    public final String getAdsEnableState(Context context) {
            String str =
                    SharedPreference.getString(
                            context,
                            "ads_enable_state",
                            "{\n\"banner_bottom\" : true,\n\"native_tab_home\" : true,\n\"native_exit_dialog\" : true,\n\"native_empty_screen\" : true,\n\"native_lyrics_empty\" : true\n}");
            return str;
    }

    public final long getCacheAdTimeInHours(Context context) {
            Number number = SharedPreference.getLong(context, "cache_ad_time_in_hours", 1L);
            return number.longValue();
    }

    /**
     * With 2 hours stored in normal mode, the result is 2 * 60 = 120 minutes, then 120 * 60000 =
     * 7,200,000 ms. In test mode the multiplication by 60 is skipped, so the stored number counts
     * as minutes: 2 gives 120,000 ms.
     */
    public final long getCacheAdTimeMillis(Context context) {
            long timeMillis = getCacheAdTimeInHours(context);
            if (!isCacheAdTestMode(context)) {
                timeMillis *= 60;
            }
            return timeMillis * 60000;
    }

    /**
     * Defaults to 20 when the key is absent.
     */
    public final int getFreqAdsInList(Context context) {
            int intValue = SharedPreference.getInt(context, "freq_ads_in_list_v24", 20).intValue();
            return intValue;
    }

    public final long getFreqCapInterOpaInMinute(Context context) {
            Number number =
                    SharedPreference.getLong(
                            context, prefixTestKey("freq_cap_inter_opa_in_minute"), 0L);
            return number.longValue();
    }

    /**
     * Defaults to 5 when no count has been stored through setInterSwitchScreenCount.
     */
    public final int getInterSwitchScreenCount(Context context) {
            int intValue = SharedPreference.getInt(context, "inter_switch_screen_count", 5).intValue();
            return intValue;
    }

    public final LayoutMode getAdsMode(Context context) {
            RemoteAdsConfig.Companion companion = RemoteAdsConfig.Companion;
            // Falls back to the integer of the default layout mode, which fromValue maps back to a
            // LayoutMode.
            Integer num =
                    SharedPreference.getInt(
                            context,
                            "video_player_control_layout_mode",
                            companion.getDefaultLayoutMode().getValue());
            LayoutMode searchCategory = LayoutMode.fromValue(num.intValue());
            return searchCategory;
    }

    public final SubTitleMode getAdsTypeSetting(Context context) {
            RemoteAdsConfig.Companion companion = RemoteAdsConfig.Companion;
            // Defaulted by getDefaultSubTitleMode() in the same way as getAdsMode.
            Integer num =
                    SharedPreference.getInt(
                            context,
                            "video_sub_title_mode",
                            companion.getDefaultSubTitleMode().getValue());
            SubTitleMode appAdManager = SubTitleMode.fromValue(num.intValue());
            return appAdManager;
    }

    /**
     * Defaults to true, unlike the inter switcher, opa and show-ads-in-list flags, which default
     * to false.
     */
    public final boolean isCacheAdEnabled(Context context) {
            Boolean b = SharedPreference.getBoolean(context, "cache_ad_enable", Boolean.TRUE);
            return b.booleanValue();
    }

    public final boolean isInterSwitcherEnabled(Context context) {
            Boolean b = SharedPreference.getBoolean(context, "inter_switcher_enable", Boolean.FALSE);
            return b.booleanValue();
    }

    public final boolean isOpaEnabled(Context context) {
            Boolean b = SharedPreference.getBoolean(context, "opa_enable_new", Boolean.FALSE);
            return b.booleanValue();
    }

    public final boolean isShowAdsInList(Context context) {
            Boolean b = SharedPreference.getBoolean(context, "show_ads_in_list", Boolean.FALSE);
            return b.booleanValue();
    }

    public final boolean isShowButtonSearchOnline(Context context) {
            Boolean b = SharedPreference.getBoolean(context, "show_button_search_online", Boolean.TRUE);
            return b.booleanValue();
    }

    public final boolean isShowGuideSearchOnline(Context context) {
            Boolean b = SharedPreference.getBoolean(context, "show_guide_search_online", Boolean.TRUE);
            return b.booleanValue();
    }

    public final boolean isShowNotifyWhenHeadsetConnected(Context context) {
            Boolean b =
                    SharedPreference.getBoolean(
                            context, "show_notify_when_headset_connected", Boolean.TRUE);
            return b.booleanValue();
    }

    /**
     * The map becomes a JSON object through Gson and is logged before it is stored.
     * getAdsEnableState returns this exact string. Any placement left out of the map is simply
     * absent from the stored JSON.
     */
    public final void setAdsEnableState(Context context, Map<String, Boolean> states) {
            String json = new Gson().toJson(states);
            DebugLog.loge("setAdsEnableState:\n" + json);
            SharedPreference.setString(context, "ads_enable_state", json);
    }

    /**
     * The value is stored as given, but getConsentDebugGeography reads back only 1 unchanged and
     * turns anything else into 2.
     */
    public final void setConsentDebugGeography(Context context, int value) {
            SharedPreference.setInt(context, "ConsentDebugGeography", value);
    }

    public final void setFreqCapInterOpaInMinute(Context context, long timeInMinute) {
            SharedPreference.setLong(context, prefixTestKey("freq_cap_inter_opa_in_minute"), timeInMinute);
    }

    /**
     * Like setTestCacheAdTime, this writes both the stored flag and the AdConfig singleton, so the
     * running config matches at once.
     */
    public final void setCacheAdEnabled(Context context, boolean enable) {
            SharedPreference.setBoolean(context, "cache_ad_enable", enable);
            AdConfig.Companion.getInstance().setCacheAdEnabled(enable);
    }

    /**
     * The value is stored in hours. getCacheAdTimeMillis converts it, and in test mode treats it
     * as minutes.
     */
    public final void setCacheAdTimeInHours(Context context, long hours) {
            SharedPreference.setLong(context, "cache_ad_time_in_hours", hours);
    }

    public final void setInterSwitcherEnabled(Context context, boolean enable) {
            SharedPreference.setBoolean(context, "inter_switcher_enable", enable);
    }

    public final void setInterSwitchScreenCount(Context context, int count) {
            SharedPreference.setInt(context, "inter_switch_screen_count", count);
    }

    public final void setOpaEnabled(Context context, boolean enable) {
            SharedPreference.setBoolean(context, "opa_enable_new", enable);
    }
}
