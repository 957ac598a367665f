/*
 * Gates ad work behind a feature check and a remote legacy flag, then hands loading and showing to
 * the shared AdManager singleton. initAdsIfAvailable and preloadAds apply the same two gates and
 * start loads only when the device has a network connection. Each show helper triggers the
 * singleton and returns false, so callers fall through to their completion paths. The static entry
 * points reach the private load helpers through INSTANCE.
 */
package app.ads;

import android.content.Context;

import ads.RemoteAdsConfig;

import ads3.AdListener2;

import adsmanager.AdManager;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import app.log.Logger;

import app.util.FeatureGate;

import com.obralix.music.services.music.MusicPlayer;

import com.utility.UtilsLib;

/**
 * Loads and shows the app-open and interstitial ads.
 */
public final class AdsManager {

    public static final long initAdsIfAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns -1 when either gate fails; otherwise it returns 15 * 60 * 1000 = 900000 ms (15
        // minutes), whether or not the load below ran.
        if (!FeatureGate.isFeatureAvailable(context) || !RemoteAdsConfig.Companion.getInstance().isLegacyFeatureEnabled()) {
            return -1;
        }
        Logger.debug("checkAvailableAndPreInitAds");
        // Only the interstitial is loaded here. Without a connection the method still returns the
        // interval.
        if (UtilsLib.isNetworkConnect(context)) {
            AdManager.Companion.getInstance().loadInterstitial(context, null);
        }
        return 15 * 60 * 1000;
    }

    public static final boolean initAndShowOpa(AppCompatActivity activity, AdListener2 opaListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(opaListener, "opaListener");
        // showOpaAd returns false, so execution always reaches onAdEvent right after the two loads
        // are requested.
        if (AdsManager.INSTANCE.showOpaAd(activity, opaListener)) {
            return true;
        }
        Logger.info("initAndShowOPA -> onAdOPACompleted");
        opaListener.onAdEvent();
        return false;
    }

    public static final boolean showAppOpenAd() {
        AdManager.Companion.getInstance().showAppOpen();
        return false;
    }

    /**
     * Both calls are evaluated in order, because each returns false and && does not short-circuit.
     * The result is therefore always true.
     */
    public static final boolean shouldShowAd() {
        return !showAppOpenAd() && !showInterstitialAd();
    }

    public static final boolean showInterstitialAd() {
        AdManager.Companion.getInstance().showInterstitial();
        return false;
    }

    /**
     * Same two gates as initAdsIfAvailable. Loads need a connection, but scheduleAdsCheck (the
     * service's ads check 10 s later) runs whenever the gates pass.
     */
    public static final void preloadAds(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (!FeatureGate.isFeatureAvailable(context) || !RemoteAdsConfig.Companion.getInstance().isLegacyFeatureEnabled()) {
            return;
        }
        if (UtilsLib.isNetworkConnect(context)) {
            INSTANCE.loadAppOpen(context);
            INSTANCE.loadInterstitial(context);
        }
        MusicPlayer.scheduleAdsCheck();
    }

    private final void loadAppOpen(Context context) {
        AdManager.Companion.getInstance().loadAppOpen(context, null);
    }

    private final void loadInterstitial(Context context) {
        AdManager.Companion.getInstance().loadInterstitial(context, null);
    }

    /**
     * Requests both ad types back to back with no feature or network gate. The activity is only
     * null-checked.
     */
    public static final void showAdsFor(AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AdManager.Companion.getInstance().showAppOpen();
        AdManager.Companion.getInstance().showInterstitial();
    }

    /**
     * Both loads receive the caller's listener.
     */
    private final boolean showOpaAd(AppCompatActivity activity, AdListener2 opaListener) {
        AdManager.Companion.getInstance().loadAppOpen(activity, opaListener);
        AdManager.Companion.getInstance().loadInterstitial(activity, opaListener);
        return false;
    }

    private AdsManager() {}

    /**
     * Singleton through which the static methods reach the private loaders.
     */
    public static final AdsManager INSTANCE = new AdsManager();
}
