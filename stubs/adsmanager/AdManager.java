// Stand-in for the vendor's ad SDK wrapper (adsmanager.AdManager): every placement answers "no ad", so its container is hidden and the callbacks the app waits on get the failure.
package adsmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.util.Collections;
import java.util.List;

import ads3.AdItem;
import ads3.AdLifecycle;
import ads3.AdListener2;

/**
 * No ad network runs here. A banner or native placement hides its container; the exit ad reports
 * a failed load to its listener, so the exit dialog shows its own image; loads of app-open and
 * interstitial ads find nothing, and nothing is ever ready, loading or cached.
 */
public final class AdManager {

    /**
     * The error code of a load that found no ad (no fill).
     */
    public static final int NO_FILL = 3;

    public static final AdManager instance = new AdManager();

    public static final Companion Companion = new Companion();

    private Context context;
    private boolean restarting;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static AdManager instance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public AdManager getInstance() {
            return instance;
        }
    }

    public final class AdHelper {
        private AdHelper() {
        }

        public void initAds(Context context) {
            AdManager.this.context = context.getApplicationContext();
        }
    }

    private final AdHelper adHelper = new AdHelper();

    public AdHelper getAdHelper() {
        return adHelper;
    }

    public Context getContext() {
        return context != null ? context : AdConfig.getInstance().getApplication();
    }

    public boolean canRequestAds() {
        return AdConfig.getInstance().canShowAds() && !restarting;
    }

    public boolean isAdsDisabled() {
        return !AdConfig.getInstance().isAdsEnabled();
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public void setRestartingApp(boolean restarting) {
        this.restarting = restarting;
    }

    public void onConsentStatusChanged() {
    }

    public void release() {
    }

    public void resume() {
    }

    // Full-screen ads: nothing loads, so there is nothing to show.

    public void loadAppOpen(Context context, AdListener2 listener) {
    }

    public void loadInterstitial(Context context, AdListener2 listener) {
    }

    public void showAppOpen() {
    }

    public void showInterstitial() {
    }

    /**
     * The cached ads to keep loaded while the app is in the background: none.
     */
    public List<AdItem> getAds(Context context) {
        return Collections.emptyList();
    }

    // The exit dialog's ad.

    public boolean isExitAdReady(Context context) {
        return false;
    }

    public boolean isExitAdLoading(Context context) {
        return false;
    }

    public void showExitAd(ViewGroup container, AdLifecycle listener) {
        noAd(container);
        if (listener != null) {
            listener.onAdFailed(NO_FILL);
        }
    }

    public void removeAdListener(AdLifecycle listener) {
    }

    // Banner and native placements: each one hides its container.

    public void showBanner(ViewGroup container) {
        noAd(container);
    }

    public void showBannerAd(ViewGroup container) {
        noAd(container);
    }

    public void showTopBanner(ViewGroup container) {
        noAd(container);
    }

    public void showBottomBanner(ViewGroup container) {
        noAd(container);
    }

    public void showTopAd(ViewGroup container) {
        noAd(container);
    }

    public void loadCollapsibleBanner(ViewGroup container) {
        noAd(container);
    }

    public void setupAdBanner(ViewGroup container) {
        noAd(container);
    }

    public void showNativeBanner(ViewGroup container) {
        noAd(container);
    }

    public void showNativeAd(ViewGroup container) {
        noAd(container);
    }

    public void showNativeAd(ViewGroup container, LifecycleOwner owner) {
        noAd(container);
    }

    public void showNativeAds(ViewGroup container) {
        noAd(container);
    }

    public void showNativeAds(ViewGroup container, LifecycleOwner owner) {
        noAd(container);
    }

    public void showBottomNativeAd(ViewGroup container) {
        noAd(container);
    }

    public void showBottomNativeAd(ViewGroup container, LifecycleOwner owner) {
        noAd(container);
    }

    public void showBottomNativeAds(ViewGroup container) {
        noAd(container);
    }

    public void showBottomNativeAds(ViewGroup container, LifecycleOwner owner) {
        noAd(container);
    }

    public void showAd(ViewGroup container) {
        noAd(container);
    }

    public void showAd(ViewGroup container, boolean reload) {
        noAd(container);
    }

    public void showAdIn(ViewGroup container) {
        noAd(container);
    }

    public void removeAdFrom(ViewGroup container) {
        noAd(container);
    }

    public void hideAd(ViewGroup container) {
        noAd(container);
    }

    public void hideNativeAds(ViewGroup container) {
        noAd(container);
    }

    public void destroyAd(ViewGroup container) {
        noAd(container);
    }

    public void removeContainer(ViewGroup container) {
    }

    private static void noAd(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
