/*
 * Counts screen switches and asks for a full-screen ad once the stored limit is reached, gated by
 * the feature check and the remote interstitial switch. showAdsOnStart takes a direct path to the
 * same private showAd and skips both the gates and the counter.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import ads.RemoteAdsConfig;

import ads3.AdLifecycle;

import kotlin.jvm.internal.Intrinsics;

import app.util.FeatureGate;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;

public final class FullScreenAdHelper {

    public static final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public static final void showFullScreenAd(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The count is incremented before the limit check, so the switch that reaches the limit
        // triggers the request in the same call.
        if (FeatureGate.isFeatureAvailable(activity) && RemoteAdsConfig.Companion.getInstance().isInterstitialSwitcherEnabled() ) {
            PreferenceHelper.incrementSwitchScreenCount(activity);
            INSTANCE.showAdIfConfigured(activity);
        }
    }

    private final void showAdIfConfigured(Activity activity) {
        if (PreferenceHelper.isSwitchScreenLimitReached(activity)) {
            showAd(activity, emptyListener);
        }
    }

    public static final void showAdsOnStart(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Uses the application's shared callback instead of emptyListener.
        AdLifecycle listener = BaseApplication.noOpCallback;
        Intrinsics.checkNotNullExpressionValue(listener, "sAdListener");
        INSTANCE.showAd(activity, listener);
    }

    private final void showAd(Activity activity, AdLifecycle listener) {}

    private FullScreenAdHelper() {}

    /**
     * Anonymous AdLifecycle with no overrides, passed when the switch count triggers.
     */
    private static final AdLifecycle emptyListener = new AdLifecycle() {};

    public static final FullScreenAdHelper INSTANCE = new FullScreenAdHelper();
}
