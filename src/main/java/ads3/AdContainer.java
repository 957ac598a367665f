/*
 * Keeps a registry of AdLifecycle callbacks keyed by the decimal string of each callback's
 * hashCode, and broadcasts pause, load-failure, show and destroy events to every non-null entry.
 * Adding a callback also prunes null values, and removal looks up the same hashCode-derived key,
 * so two callbacks with equal hash codes share one slot and the later add replaces the earlier.
 * Each broadcast wraps its whole loop in one try block, so an exception from one callback ends
 * that loop silently and never reaches the caller.
 */
package ads3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class AdContainer {

    /**
     * Keys are String.valueOf(hashCode()) of the value; subclasses reach the map through getAds().
     */
    private HashMap<String, AdLifecycle> ads = new HashMap<>();

    // Uses the default error code -101 when bit 0 of the mask is set.
    public static void notifyAdLoadFailedDefault(AdContainer adContainer, int errorCode, int defaultsMask, Object superMarker) {
        // A non-null marker is rejected, so only direct calls with a null marker get through.
        if (superMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: notifyAdLoadFailed");
        }
        if ((defaultsMask & 1) != 0) {
            errorCode = -101;
        }
        // The call is virtual, so a subclass override such as BaseAd's flag reset runs before the
        // broadcast.
        adContainer.notifyAdLoadFailed(errorCode);
    }

    /**
     * Null keys are gathered first and removed in a second pass, because removing from the map
     * while iterating its entrySet would throw ConcurrentModificationException.
     */
    private final void removeNullAds() {
        try {
            ArrayList nullKeys = new ArrayList();
            for (Map.Entry<String, AdLifecycle> entry : getAds().entrySet()) {
                String key = entry.getKey();
                AdLifecycle value = entry.getValue();
                if (value == null) {
                    nullKeys.add(key);
                }
            }
            Iterator iterator = nullKeys.iterator();
            while (iterator.hasNext()) {
                getAds().remove((String) iterator.next());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null argument is ignored, but pruning still runs. Re-adding the same object overwrites its
     * own entry, so it is never registered twice.
     */
    public final void addAd(AdLifecycle adLifecycle) {
        if (adLifecycle != null) {
            try {
                getAds().put(String.valueOf(adLifecycle.hashCode()), adLifecycle);
            } catch (Exception ignored) {
            }
        }
        removeNullAds();
    }

    public HashMap<String, AdLifecycle> getAds() {
        return this.ads;
    }

    public void pauseAll() {
        try {
            // The loop runs over the live values view, so a callback that adds or removes entries
            // mid-loop would throw ConcurrentModificationException, which is swallowed and ends
            // the loop.
            Collection<AdLifecycle> values = getAds().values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            for (AdLifecycle adLifecycle : values) {
                if (adLifecycle != null) {
                    adLifecycle.onPause();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void notifyAdLoadFailed(int errorCode) {
        try {
            Collection<AdLifecycle> values = getAds().values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            for (AdLifecycle adLifecycle : values) {
                if (adLifecycle != null) {
                    adLifecycle.onAdLoadFailed(errorCode);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void showAll() {
        try {
            Collection<AdLifecycle> values = getAds().values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            for (AdLifecycle adLifecycle : values) {
                if (adLifecycle != null) {
                    adLifecycle.onShow();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void destroyAll() {
        try {
            Collection<AdLifecycle> values = getAds().values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            for (AdLifecycle adLifecycle : values) {
                if (adLifecycle != null) {
                    adLifecycle.onDestroy();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The key is rebuilt from the current hashCode, so the entry is found only if the hash code
     * has not changed since addAd.
     */
    public final void removeAd(AdLifecycle adLifecycle) {
        if (adLifecycle != null) {
            try {
                String valueOf = String.valueOf(adLifecycle.hashCode());
                if (getAds().containsKey(valueOf)) {
                    getAds().remove(valueOf);
                }
            } catch (Exception ignored) {
            }
        }
    }

}
