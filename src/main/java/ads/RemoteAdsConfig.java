/*
 * Supplies ad and feature settings to the app from one of three sources. While
 * FeatureFlags.enabled is on, most settings come from local ad preferences. Otherwise they come
 * from Firebase Remote Config, or from a fixed default while remote config is not initialised. One
 * shared instance, created lazily by Companion.getInstance, holds the application context and the
 * FirebaseRemoteConfig handle. fetch initialises that handle on demand and starts a
 * fetch-and-activate; on success the ad id lists are saved to SharedPreference, the ads SDK is
 * initialised and the app update priority is applied.
 */
package ads;

import android.annotation.SuppressLint;
import android.content.Context;

import kotlin.text.StringsKt;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import adsmodels.LayoutMode;
import adsmodels.SubTitleMode;

import com.google.firebase.FirebaseApp;

import adsconfig.FeatureFlags;

import adsmanager.AdManager;

import appupdate.AppUpdatePriorityHandler;

import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public final class RemoteAdsConfig {

    public static final Companion Companion = new Companion();
    /**
     * Returned by the layout getter when remote config is not initialised; the subtitle default
     * below is used the same way.
     */
    private static final LayoutMode defaultLayoutMode = LayoutMode.EDGE;
    private static final SubTitleMode defaultSubTitleMode = SubTitleMode.FLEXIBLE;
    private static RemoteAdsConfig instance;
    /**
     * Set by initRemoteConfig and null before it runs; the preference-backed getters pass it along
     * as is.
     */
    private Context appContext;
    /**
     * Null until initRemoteConfig succeeds; most getters test it to choose between the remote
     * value and their default.
     */
    private FirebaseRemoteConfig remoteConfig;
    // 1 - fetch in progress, 2 - fetch succeeded, -1 - fetch failed
    private int fetchStatus;

    public static final LayoutMode getDefaultLayoutMode() {
        return RemoteAdsConfig.defaultLayoutMode;
    }

    public static final SubTitleMode getDefaultSubTitleMode() {
        return RemoteAdsConfig.defaultSubTitleMode;
    }

    public static final RemoteAdsConfig getInstanceOrNull() {
        return RemoteAdsConfig.instance;
    }

    public static final void setInstance(RemoteAdsConfig config) {
        RemoteAdsConfig.instance = config;
    }

    /**
     * Completion callback for the fetch started in fetch. Success sets status 2, so later fetch
     * calls do nothing. Failure sets -1, so the next fetch call starts a new attempt.
     */
    private static final void onFetchComplete(RemoteAdsConfig config, Task<?> task) {
        if (task.isSuccessful()) {
            config.fetchStatus = 2;
            DebugLog.loge("Fetch Successful");
            config.applyConfigs();
            DebugLog.loge("AppUpdatePriorityConfig:\n" + config.getAppUpdatePriority());
            AppUpdatePriorityHandler.applyConfig(config.getAppUpdatePriority());
        } else {
            config.fetchStatus = -1;
            DebugLog.loge("Fetch Failed");
        }
    }

    /**
     * Saving both id lists lets getAdsIdList and getCustomAdsIdList return them even when
     * remoteConfig is null. Ads are then initialised with the freshly activated values.
     */
    private final void applyConfigs() {
        SharedPreference.setString(appContext, "ads_id_list_new", getAdsIdList());
        SharedPreference.setString(appContext, "custom_ads_id_list", getCustomAdsIdList());
        BaseApplication application = BaseApplication.getInstance();
        if (application != null) {
            BaseApplication.initAdsSdk(application);
            AdManager.instance.getAdHelper().initAds(application);
        }
        // trimIndent removes the shared leading spaces, so each setting prints on its own
        // unindented line.
        String configLog = StringsKt.trimIndent("\n                setAdsConfigs:\n                ADsEnableState: " + getAdsEnableState() + "\n                AdsIdList: " + getAdsIdList() + "\n                CustomAdsIdList: " + getCustomAdsIdList() + "\n                FreqInterOPAInMs: " + getInterOpaFreqCapMs() + "\n                SplashDelayInMs: " + getSplashDelayMs() + "\n                InterOPAProgressDelayInMs: " + getInterOpaProgressDelayMs() + "\n                ");
        DebugLog.logd(configLog);
    }

    public RemoteAdsConfig() {
    }

    public static final RemoteAdsConfig getSharedInstance() {
        return Companion.getInstance();
    }

    /**
     * Records the application context first, then initialises Firebase and the remote config
     * handle. Returns true unless an exception was thrown, and that exception is logged.
     */
    private final boolean initRemoteConfig(Context context) {
        boolean initialized = false;
        try {
            appContext = context.getApplicationContext();
            FirebaseApp.initializeApp(context);
            boolean flagEnabled = FeatureFlags.enabled;
            // A zero minimum interval makes each fetch go to the server while the flag is on;
            // otherwise values fetched within the last 3600 seconds (one hour) are reused.
            long minimumFetchIntervalInSeconds = flagEnabled ? 0L : 3600L;
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = (new FirebaseRemoteConfigSettings.Builder()).setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds).build();
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                config.setConfigSettingsAsync(configSettings);
                // The bundled XML defaults answer reads for keys that have not been fetched and
                // activated yet.
                config.setDefaultsAsync(R.xml.remote_config_defaults);
            }

            initialized = true;
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return initialized;
    }

    public final boolean isHomeWidgetEnabled() {
        boolean enabled = false;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            enabled = config.getBoolean("home_widget_enable");
        }
        return enabled;
    }

    /**
     * Follows the pattern most getters share: the flag selects the local preference, otherwise the
     * remote value is read, and a missing remote config leaves the initial default.
     */
    public final boolean isInterstitialSwitcherEnabled() {
        // Kiểm tra trạng thái feature flag

        boolean enabled;
        if (FeatureFlags.enabled) {
            enabled = AdsPreferences.INSTANCE.isInterSwitcherEnabled(appContext);
        } else {
            enabled = false;
            // Lấy giá trị từ Firebase Remote Config
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                enabled = config.getBoolean("inter_switcher_enable");
            }
        }

        return enabled;
    }

    /**
     * Always returns false; no remote key is read.
     */
    public final boolean isLegacyFeatureEnabled() {
        boolean enabled = false;
        return enabled;
    }

    public final boolean isCollapsibleBempaEnabled() {
        boolean enabled = false;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            enabled = config.getBoolean("collapsible_bempa_enable");
        }
        return enabled;
    }

    public final boolean isPopupShortcutEnabled() {
        boolean enabled = false;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            enabled = config.getBoolean("popup_shortcut_enable");
        }
        return enabled;
    }

    public final boolean isPopupWidgetEnabled() {
        boolean enabled = false;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            enabled = config.getBoolean("popup_widget_enable");
        }
        return enabled;
    }

    /**
     * Always returns false; no remote key is read.
     */
    public final boolean isUnusedFeatureEnabled() {
        boolean enabled = false;
        return enabled;
    }

    public final boolean isAdsInListEnabled() {
        boolean enabled = false;
        // Check if feature flag is enabled
        if (FeatureFlags.enabled) {
            // Check preferences for ads in list setting
            enabled = AdsPreferences.INSTANCE.isShowAdsInList(appContext);
        } else {
            // Check remote config
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                enabled = config.getBoolean("show_ads_in_list");
            }
        }

        return enabled;
    }

    public final boolean isCacheAdEnabled() {
        boolean enabled = false;
        // Check if feature flags are enabled
        if (FeatureFlags.enabled) {
            // Check preferences for cache ad setting
            enabled = AdsPreferences.INSTANCE.isCacheAdEnabled(appContext);
        } else {
            // Check remote config
            FirebaseRemoteConfig config = remoteConfig;

            // Check if remote config is initialized and get the cache ad enabled status
            if (config != null) {
                enabled = config.getBoolean("cache_ad_enable");
            } else {
                // Caching defaults to on when remote config is not initialised, whereas the
                // ad-in-list switch above defaults to off.
                enabled = true;
            }
        }

        return enabled;
    }

    public final boolean isFirebaseEventsEnabled() {
        boolean enabled = false;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            enabled = config.getBoolean("firebase_events_enable");
        }

        return enabled;
    }

    public final boolean isSearchOnlineButtonShown() {
        // Defaults to shown, so the button appears when remote config is not initialised and the
        // flag is off.
        boolean shown = true;
        if (FeatureFlags.enabled) {
            shown = AdsPreferences.INSTANCE.isShowButtonSearchOnline(appContext);
        } else {
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                shown = config.getBoolean("show_button_search_online");
            }
        }
        return shown;
    }

    public final boolean isSearchGuideShown() {
        boolean shown = true;
        if (FeatureFlags.enabled) {
            shown = AdsPreferences.INSTANCE.isShowGuideSearchOnline(appContext);
        } else {
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                shown = config.getBoolean("show_guide_search_online");
            }
        }
        return shown;
    }

    public final boolean isHeadsetNotifyEnabled() {
        boolean enabled = true;
        if (FeatureFlags.enabled) {
            enabled = AdsPreferences.INSTANCE.isShowNotifyWhenHeadsetConnected(appContext);
        } else {
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                enabled = config.getBoolean("show_notify_when_headset_connected");
            }

        }
        return enabled;
    }

    /**
     * Initialises remote config on first use, then starts a fetch unless one is running (1) or has
     * succeeded (2). Before any fetch (0) or after a failure (-1) a new fetch starts. If
     * initialisation fails, nothing is fetched and a later call tries again.
     */
    public final void fetch(Context context) {
        if (this.remoteConfig != null || this.initRemoteConfig(context)) {
            int status = this.fetchStatus;
            if (status != 1 && status != 2) {
                this.fetchStatus = 1;
                FirebaseRemoteConfig config = this.remoteConfig;
                RemoteAdsConfig self = this;
                // The listener runs when fetch-and-activate finishes and updates fetchStatus on
                // this same instance.
                config.fetchAndActivate().addOnCompleteListener((task) -> {
                    onFetchComplete(self, task);
                });
            }
        }
    }

    public final String getAdsEnableState() {
        String state = null;
        // With the flag on, the preference value is returned as is, without the JSON fallback
        // below.
        if (FeatureFlags.enabled) {
            return AdsPreferences.INSTANCE.getAdsEnableState(appContext);
        } else {
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                state = config.getString("ads_enable_state");
            }
        }
        // Reached when remote config is not initialised; the fallback JSON turns on all five
        // listed placements.
        if (state == null) {
            state = "{\n\"banner_bottom\" : true,\n\"native_tab_home\" : true,\n\"native_exit_dialog\" : true,\n\"native_empty_screen\" : true,\n\"native_lyrics_empty\" : true\n" + "}";
        }
        return state;
    }

    /**
     * Uses the remote list when remote config exists; otherwise the copy saved by applyConfigs, or
     * "ADMOB-2" when nothing was saved. requireNonNull throws NullPointerException if the remote
     * read gives null.
     */
    public final String getAdsIdList() {
        String adsIdList = null;
        if (this.remoteConfig != null) {
            FirebaseRemoteConfig config = this.remoteConfig;
            adsIdList = config.getString("ads_id_list_new");
            Objects.requireNonNull(adsIdList);
        } else {
            adsIdList = SharedPreference.getString(this.appContext, "ads_id_list_new", "ADMOB-2");
        }
        return adsIdList;
    }

    /**
     * Null when remote config is not initialised; onFetchComplete passes this value to
     * AppUpdatePriorityHandler.
     */
    public final String getAppUpdatePriority() {
        String priority = null;
        FirebaseRemoteConfig config = this.remoteConfig;
        if (config != null) {
            priority = config.getString("app_update_priority");
        }

        return priority;
    }

    /**
     * With the flag off, the value is in hours and converted to milliseconds: the default of 1
     * hour gives 3,600,000 ms, and 6 hours give 21,600,000 ms.
     */
    public final long getCacheAdTimeMs() {
        long cacheTime;
        if (FeatureFlags.enabled) {
            cacheTime = AdsPreferences.INSTANCE.getCacheAdTimeMillis(appContext);
        } else {
            cacheTime = 1L;
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                cacheTime = config.getLong("cache_ad_time_in_hours");
            }

            cacheTime = cacheTime * (long) 60 * (long) 60 * (long) 1000;
        }

        return cacheTime;
    }

    /**
     * Same lookup order as getAdsIdList, with an empty string as the default when nothing was
     * saved.
     */
    public final String getCustomAdsIdList() {
        String customAdsIdList = null;
        if (this.remoteConfig != null) {
            FirebaseRemoteConfig config = this.remoteConfig;
            customAdsIdList = config.getString("custom_ads_id_list");
            Objects.requireNonNull(customAdsIdList);
        } else {
            String storedList = SharedPreference.getString(this.appContext, "custom_ads_id_list", "");
            customAdsIdList = storedList;
        }
        return customAdsIdList;
    }

    /**
     * With the flag off the limit is fixed at 20; no remote key is read.
     */
    public final int getMaxAdsPerSession() {
        int maxAds;
        if (FeatureFlags.enabled) {
            maxAds = AdsPreferences.INSTANCE.getFreqAdsInList(appContext);
        } else {
            maxAds = 20;
        }

        return maxAds;
    }

    /**
     * Remote minutes are converted to milliseconds, so 3 minutes give 180,000 ms. Without remote
     * config, 60 is doubled and scaled, giving 120,000 ms.
     */
    public final long getInterstitialFreqCapMs() {
        long freqCapMs = 60L;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            freqCapMs = config.getLong("freq_cap_inter_in_minute");
            freqCapMs = freqCapMs * 60L * 1000L;
        } else {
            freqCapMs = 2L * freqCapMs * (long) 1000;
        }

        return freqCapMs;
    }

    /**
     * With the flag off, remote minutes become milliseconds: 2 minutes give 120,000 ms. If remote
     * config is also missing, the cap stays 0.
     */
    public final long getInterOpaFreqCapMs() {
        long freqCap = 0L;
        if (FeatureFlags.enabled) {
            freqCap = AdsPreferences.INSTANCE.getFreqCapInterOpaInMinute(appContext);
        } else {
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                freqCap = config.getLong("freq_cap_inter_opa_in_minute") * 60L * 1000L;
            }
        }
        return freqCap;
    }

    /**
     * Defaults to 2000 ms; the remote value is already in milliseconds and is used unchanged.
     */
    public final long getInterOpaProgressDelayMs() {
        long delayMs = 2L * 1000L;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            delayMs = config.getLong("inter_opa_progress_delay_in_ms");
        }
        return delayMs;
    }

    public final int getInterSwitchScreenCount() {
        if (FeatureFlags.enabled) {
            return AdsPreferences.INSTANCE.getInterSwitchScreenCount(this.appContext);
        }
        FirebaseRemoteConfig config = this.remoteConfig;
        // The remote long is narrowed to int; without remote config the count is 5.
        return config != null ? (int) config.getLong("inter_switch_screen_count") : 5;
    }

    /**
     * 3000 ms unless remote config supplies a value, which is read as milliseconds.
     */
    public final long getSplashDelayMs() {
        long delayMs = 3L * 1000L;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            delayMs = config.getLong("splash_delay_in_ms");
        }

        return delayMs;
    }

    public final LayoutMode getVideoPlayerControlLayoutMode() {
        LayoutMode layoutMode = null;
        if (FeatureFlags.enabled) {
            Context context = appContext;
            layoutMode = AdsPreferences.INSTANCE.getAdsMode(context);
        } else {
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                // The remote number is mapped through LayoutMode.fromValue, and requireNonNull
                // throws NullPointerException when it matches no mode.
                int modeValue = (int) config.getLong("video_player_control_layout_mode");
                layoutMode = LayoutMode.fromValue(modeValue);
                Objects.requireNonNull(layoutMode);
            } else {
                layoutMode = defaultLayoutMode;
            }
        }

        return layoutMode;
    }

    public final SubTitleMode getVideoSubTitleMode() {
        SubTitleMode subTitleMode = null;
        if (FeatureFlags.enabled) {
            Context context = appContext;
            subTitleMode = AdsPreferences.INSTANCE.getAdsTypeSetting(context);
        } else {
            FirebaseRemoteConfig config = remoteConfig;
            if (config != null) {
                // The remote number is mapped through SubTitleMode.fromValue, and requireNonNull
                // throws NullPointerException when it matches no mode.
                int modeValue = (int) config.getLong("video_sub_title_mode");
                subTitleMode = SubTitleMode.fromValue(modeValue);
                Objects.requireNonNull(subTitleMode);
            } else {
                subTitleMode = defaultSubTitleMode;
            }
        }

        return subTitleMode;
    }

    /**
     * 5000 ms unless remote config supplies another millisecond value.
     */
    public final long getWaitingWhenLoadAdsFailedMs() {
        long waitingMs = 5000L;
        FirebaseRemoteConfig config = remoteConfig;
        if (config != null) {
            waitingMs = config.getLong("waiting_when_load_ads_failed_in_ms");
        }
        return waitingMs;
    }

    public static final class Companion {

        private Companion() {
        }

        public final LayoutMode getDefaultLayoutMode() {
            return RemoteAdsConfig.getDefaultLayoutMode();
        }

        public final SubTitleMode getDefaultSubTitleMode() {
            return RemoteAdsConfig.getDefaultSubTitleMode();
        }

        /**
         * Creates the shared instance on the first call and returns that same instance afterwards;
         * it has no remote config until fetch runs on it.
         */
        public final RemoteAdsConfig getInstance() {
            if (RemoteAdsConfig.getInstanceOrNull() == null) {
                RemoteAdsConfig.setInstance(new RemoteAdsConfig());
            }

            RemoteAdsConfig config = RemoteAdsConfig.getInstanceOrNull();
            Objects.requireNonNull(config);
            return config;
        }
    }
}
