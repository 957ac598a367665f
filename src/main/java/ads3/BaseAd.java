/*
 * Adds load state (loading and loaded flags, load start time), an optional host ViewGroup and a
 * main-thread Handler to the callback registry. tryShow is the gate before loading. It hides the
 * container or reports failure when AdConfig forbids ads, no context exists or the id recently
 * failed. It attaches the view while a load is in progress, and shows directly when a fresh loaded
 * ad exists. Overrides of showAll and notifyAdLoadFailed set the flags before broadcasting.
 * destroy tears everything down in a fixed order: state, pending handler work, subclass hooks, the
 * view and finally the registered callbacks.
 */
package ads3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import adsmanager.AdConfig;
import app.log.Logger;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAd extends AdContainer {

    /**
     * Bound to the main looper, so posted work runs on the UI thread; destroy empties its queue.
     */
    private final Handler handler;

    private final String adId;
    private ViewGroup adContainer;
    private boolean loading;
    private boolean loaded;

    /**
     * An elapsedRealtime timestamp in milliseconds; 0 means reset. It is measured against
     * getTimeout in isAdReady.
     */
    private long loadStartTime;


    private Context context;


    private String tag;

    public BaseAd(Context context, String adId) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adId, "mAdId");
        this.adId = adId;
        // The prefix uses the runtime class name, so each subclass logs under its own name.
        this.tag = "[" + getClass().getSimpleName() + "] -- ";
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void onDetach() {
    }

    public final void resetLoadStartTime() {
        setLoadStartTime(0L);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLoadStartTime(long time) {
        this.loadStartTime = time;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setTag(String tag) {

        Intrinsics.checkNotNullParameter(tag, "<set-?>");

        this.tag = tag;
    }

    public void onAttachView(ViewGroup viewGroup) {
    }

    /**
     * A null argument is ignored, so only clearContainer sets the field back to null.
     */
    public final void setAdContainer(ViewGroup viewGroup) {
        if (viewGroup != null) {
            this.adContainer = viewGroup;
        }
    }

    public void onShowHook() {
    }

    public final void hideContainer() {
        if (this.adContainer != null) this.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void notifyAdLoadFailed(int errorCode) {
        // The flags are cleared before the broadcast, so callbacks that query isLoaded or
        // isLoading see the failed state.
        setLoaded(false);
        setLoading(false);
        super.notifyAdLoadFailed(errorCode);
    }

    @Override
    public void showAll() {
        setLoaded(true);
        setLoading(false);
        super.showAll();
    }

    /**
     * Resetting the start time first means isAdReady cannot treat a stale timestamp as fresh after
     * the failure.
     */
    public void hideAndReset(int errorCode) {
        resetLoadStartTime();
        notifyAdLoadFailed(errorCode);
        hideContainer();
    }

    /**
     * showAll sets loaded to true, so from this point isAdReady counts the timeout window from the
     * timestamp just recorded.
     */
    public void startLoad() {
        setLoadStartTime(SystemClock.elapsedRealtime());
        showAll();
    }


    public abstract void load();

    public final boolean tryShow() {
        AdConfig.Companion config = AdConfig.Companion;
        if (!config.getInstance().canShowAds()) {
            hideContainer();
            return false;
        }

        if (getContext() == null) {
            hideContainer();
            return false;
        }

        // While loading, the container stays visible and only onAttachView runs; the call returns
        // false without reporting a failure.
        if (isLoading()) {
            if (this instanceof AdItem) {
                Logger.debug(getTag() + " RETURN when Ad loading \nid: " + this.adId);
            }
            onAttachView(getAdContainer());
            return false;
        }

        if (config.getInstance().isRecentlyFailed(this.adId)) {
            if (this instanceof AdItem) {
                Logger.error(getTag() + " RETURN because this id just failed to load \nid: " + this.adId);
            }
            hideContainer();
            // Mask bit 0 is set, so the 0 passed here is replaced and callbacks receive error code
            // -101.
            notifyAdLoadFailedDefault(this, 0, 1, null);
            return false;
        }

        // A fresh ad triggers load() and showAll() here, and the caller gets false.
        if (isAdReady()) {
            if (this instanceof AdItem) {
                Logger.debug(getTag() + " Ad loaded -> show Ad immediate");
            }
            load();
            showAll();
            return false;
        }

        // Reached only when every check above passed and no fresh loaded ad exists.
        return true;
    }

    public final void clearContainer() {
        hideContainer();
        ViewGroup viewGroup = getAdContainer();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        this.adContainer = null;
    }

    public void destroy() {
        Logger.info(getTag() + " Destroy Ad");
        setLoading(false);
        setLoaded(false);
        resetLoadStartTime();
        // A null token removes every pending callback and message on this handler.
        getHandler().removeCallbacksAndMessages(null);
        onDetach();
        releaseResources();
        clearContainer();
        // The callbacks are cleared last, after the subclass hooks and view cleanup have run.
        getAds().clear();
    }

    public abstract void releaseResources();


    /**
     * A non-positive value disables expiry, so isAdReady then depends on the loaded flag alone.
     */
    public long getTimeout() {
        return 0L;
    }

    public final ViewGroup getAdContainer() {
        return this.adContainer;
    }

    public long getLoadStartTime() {
        return this.loadStartTime;
    }

    public final String getAdId() {
        return this.adId;
    }

    protected final ViewGroup getContainerView() {
        return this.adContainer;
    }


    public Context getContext() {
        return this.context;
    }


    public Handler getHandler() {
        return this.handler;
    }


    public String getTag() {
        return this.tag;
    }


    public void onAdShown() {
    }


    // With a positive timeout, a loaded ad counts as ready only until the timeout has elapsed.
    public boolean isAdReady() {
        if (!isLoaded() || getTimeout() <= 0) {
            return isLoaded();
        }
        // Example: timeout 30000, start 1000; at 25000 elapsed is 24000, which is below 30000, so
        // the ad is ready; at 31000 elapsed is exactly 30000, so it is not.
        return isLoaded() && (SystemClock.elapsedRealtime() - getLoadStartTime()) < getTimeout();
    }
}
