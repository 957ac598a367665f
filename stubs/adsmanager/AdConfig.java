// Stand-in for the vendor's ad SDK wrapper (adsmanager.AdConfig): holds the ad settings the app gives it; no ad is ever loaded, ready or showing.
package adsmanager;

import android.app.Application;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ad settings as one object, built by BaseApplication from Remote Config and changed by the
 * premium state, the window focus and the test screen. Ads are on only while enabled, not premium
 * and shown; an ad id that failed to load counts as recently failed for the waiting time. The
 * placements, frequency caps, delays and ad timestamps steer shown ads only, and none is ever shown
 * here, so those setters keep nothing.
 */
public final class AdConfig {

    public static final AdConfig instance = new AdConfig();

    public static final Companion Companion = new Companion();

    private Application application;
    private boolean adsEnabled;
    private boolean preloadEnabled;
    private boolean testMode;
    private boolean showDebugInfo;
    private boolean cacheAdEnabled;
    private boolean cacheAdTestMode;
    private boolean testCacheAdTime;
    private boolean showAds = true;
    private boolean premium;
    private long waitingWhenLoadAdsFailedMs;
    private final Map<String, Long> failedAt = new HashMap<>();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public AdConfig getInstance() {
            return instance;
        }
    }

    public AdConfig setApplication(Application application) {
        this.application = application;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public AdConfig setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
        return this;
    }

    public AdConfig setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
        return this;
    }

    public AdConfig setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public AdConfig setShowDebugInfo(boolean showDebugInfo) {
        this.showDebugInfo = showDebugInfo;
        return this;
    }

    public AdConfig setCacheAdEnabled(boolean cacheAdEnabled) {
        this.cacheAdEnabled = cacheAdEnabled;
        return this;
    }

    public AdConfig setWaitingWhenLoadAdsFailedMs(long waitingWhenLoadAdsFailedMs) {
        this.waitingWhenLoadAdsFailedMs = waitingWhenLoadAdsFailedMs;
        return this;
    }

    public AdConfig setAdsEnableState(String adsEnableState) {
        return this;
    }

    public AdConfig setInterstitialFreqCapMs(long interstitialFreqCapMs) {
        return this;
    }

    public AdConfig setInterOpaFreqCapMs(long interOpaFreqCapMs) {
        return this;
    }

    public void setFreqCapInterOpa(long interOpaFreqCapMs) {
    }

    public AdConfig setSplashDelayMs(long splashDelayMs) {
        return this;
    }

    public AdConfig setInterOpaProgressDelayMs(long interOpaProgressDelayMs) {
        return this;
    }

    public void setCacheAdTestMode(boolean cacheAdTestMode) {
        this.cacheAdTestMode = cacheAdTestMode;
    }

    public void setTestCacheAdTime(boolean testCacheAdTime) {
        this.testCacheAdTime = testCacheAdTime;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setTimestamp(long timestamp) {
    }

    /**
     * The placements and whether each is on, in the order of the JSON object; an empty or broken
     * document gives an empty map.
     */
    public LinkedHashMap<String, Boolean> parseAdsEnableState(String json) {
        try {
            LinkedHashMap<String, Boolean> states = new Gson().fromJson(json,
                    new TypeToken<LinkedHashMap<String, Boolean>>() {}.getType());
            if (states != null) {
                return states;
            }
        } catch (RuntimeException ignored) {
        }
        return new LinkedHashMap<>();
    }

    public boolean isAdsEnabled() {
        return adsEnabled && !premium;
    }

    public boolean canShowAds() {
        return isAdsEnabled() && showAds;
    }

    public boolean isLoadEnabled() {
        return preloadEnabled;
    }

    public boolean shouldLoadAds() {
        return isAdsEnabled() && cacheAdEnabled;
    }

    public boolean shouldShowNormalAd() {
        return canShowAds();
    }

    public boolean isNotificationEnabled() {
        return showDebugInfo;
    }

    /**
     * Short ad timeouts in the cache-ad test modes.
     */
    public boolean isShortTimeout() {
        return testMode && (cacheAdTestMode || testCacheAdTime);
    }

    /**
     * No ad is ever loaded here.
     */
    public boolean isAdsReady() {
        return false;
    }

    /**
     * No full-screen ad is ever shown here, so none holds the audio focus.
     */
    public boolean isShowingAd() {
        return false;
    }

    public boolean isFocusLossIgnored() {
        return isShowingAd();
    }

    public synchronized void onAdFailedToLoad(String adId) {
        failedAt.put(adId, SystemClock.elapsedRealtime());
    }

    public synchronized void onAdLoaded(String adId) {
        failedAt.remove(adId);
    }

    public synchronized boolean isRecentlyFailed(String adId) {
        Long time = failedAt.get(adId);
        return time != null && SystemClock.elapsedRealtime() - time < waitingWhenLoadAdsFailedMs;
    }
}
