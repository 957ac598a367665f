/*
 * Sets up process-wide state when the application starts: static references to the application,
 * the ad configuration, a local receiver that refreshes both, background startup threads and an
 * activity lifecycle tracker. onCreate sets the statics first, then registers the receiver, starts
 * the remote config fetch and reads RemoteAdsConfig into AdConfig through initAdsSdk. Database,
 * video-feature, notification-channel, lockscreen and widget setup run on two threads that have no
 * ordering with each other. The tracker counts resumed activities, runs first-resume work on the
 * main looper and tells weakly held AdStateListeners when an AdActivity is resumed or stopped.
 */
package com.obralix.music;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import ads.AdsPreferences;
import ads.RemoteAdsConfig;

import adsmanager.AdConfig;

import app.ApplicationModule;
import app.locale.AppContextProvider;
import app.lockscreen.LockScreenManager;
import app.notification.MusicNotification;
import app.util.AppExceptionHandler;
import app.util.FeatureGate;
import app.util.SongUtils;
import app.widget.AppWidgetSize;
import app.widget2.BaseMusicWidget;
import app.video2.VideoFeatureManager;

import ads3.AdLifecycle;

import adsconfig.ActivityTrackingApplication;
import adsconfig.FeatureFlags;
import adsconfig.MediaLibraryViewModel;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.AdActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.local.preference.WidgetStatePreferences;
import com.obralix.music.ui.lockscreen.LockScreenPlayerService;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.Unit;

import java.util.WeakHashMap;

import media.scan.MediaStoreScanner;

import io.reactivex.internal.observers.EmptyCompletableObserver;

public class BaseApplication extends ActivityTrackingApplication {

    /**
     * Both statics are null until onCreate runs, and refreshReceiver assigns them again when the
     * refresh broadcast arrives.
     */
    public static BaseApplication instance;
    public static Context appContext;

    public static CoroutineExceptionHandler sCoroutineExceptionHandler = AppExceptionHandler.INSTANCE.getErrorHandler();

    public MediaLibraryViewModel appComponent;
    /**
     * ActivityLifecycleTracker calls onAdShown when an AdActivity resumes and onAdClosed when one
     * stops.
     */
    public interface AdStateListener {
        void onAdClosed();

        void onAdShown();
    }

    /**
     * Shared AdLifecycle whose only override defers to the base onAdImpression behaviour.
     */
    public static final AdLifecycle noOpCallback = new AdLifecycle() {
        boolean isEnabled = false;

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reassigns the statics to this application, but reapplies the ad configuration only while
     * FeatureGate allows it, so a broadcast received while the gate is closed leaves AdConfig as
     * it was.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            instance = BaseApplication.this;
            appContext = BaseApplication.this;
            // re-init ads sdk
            if (FeatureGate.isFeatureAvailable(BaseApplication.this)) {
                initAdsSdk(BaseApplication.this);
            }
        }
    };

    /**
     * Registers the local receiver that refreshes [instance] & [appContext].
     */
    private void registerRefreshReceiver() {
        // A registration failure is only logged, so onCreate carries on without the refresh path.
        try {
            IntentFilter refreshFilter = new IntentFilter("ACTION_REFRESH_APPLICATION_INSTANCE");
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, refreshFilter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Used as a weak set with Unit values: registering does not keep a listener alive, its entry
     * disappears once nothing else references it, and registering the same listener twice keeps
     * one entry.
     */
    private final WeakHashMap<AdStateListener, Unit> adListeners = new WeakHashMap<>();


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Only API 21 and older need MultiDex installed here, because later runtimes load
        // secondary dex files themselves.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppContextProvider.applyConfiguration(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else so the receiver, initAdsSdk and the background threads, which
        // read appContext, already see this instance.
        instance = this;
        appContext = this;

        registerRefreshReceiver();
        appComponent = new MediaLibraryViewModel(this);

        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);

        // Debug logging follows the same flag that switches AdConfig into test mode and debug info
        // in initAdsSdk.
        DebugLog.DEBUG = FeatureFlags.enabled;

        // fetch Remote Config
        RemoteAdsConfig.getSharedInstance().fetch(this);

        initAdsSdk(this);

        Utils.init(this);

        // run startup tasks on background threads
        new Thread(this::initAnalytics).start();
        new Thread(this::initStartupTasks).start();

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        // Installs the global RxJava error handler before startBackgroundWork subscribes, so an
        // error from the migration reaches DebugLog instead of the default RxJava handling.
        initRemoteConfig();
        startBackgroundWork();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        unregisterRefreshReceiver();
    }
    private void startBackgroundWork() {
        // The migration runs off the main thread, only while isCurrentTabMigrationPending is true.
        if (PreferenceHelper.isCurrentTabMigrationPending(this)) {
            // EmptyCompletableObserver ignores completion and forwards errors to RxJavaPlugins,
            // which is the handler installed by initRemoteConfig.
            io.reactivex.Completable.fromAction(this::initPreferences)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new EmptyCompletableObserver());
        }
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The cast throws ClassCastException for any Application that is not a BaseApplication.
     */
    public static void setInstance(Application application) {
        instance = (BaseApplication) application;
    }

    /**
     * A null application does nothing. Ads are enabled from FeatureGate, preloading is always off,
     * test mode and debug info follow FeatureFlags, and the cache, wait, enable-state,
     * frequency-cap and delay values come from RemoteAdsConfig. Cache-ad test mode is set only in
     * test builds, so other builds keep whatever value AdConfig already holds.
     */
    public static void initAdsSdk(Application application) {
        if (application != null) {
            boolean isTestVersion = FeatureFlags.enabled;
            AdConfig.getInstance().setApplication(application)
                    .setAdsEnabled(FeatureGate.isFeatureAvailable(application))
                    .setPreloadEnabled(false)
                    .setTestMode(isTestVersion)
                    .setShowDebugInfo(isTestVersion)
                    .setCacheAdEnabled(RemoteAdsConfig.getSharedInstance().isCacheAdEnabled())
                    .setWaitingWhenLoadAdsFailedMs(RemoteAdsConfig.getSharedInstance().getWaitingWhenLoadAdsFailedMs())
                    .setAdsEnableState(RemoteAdsConfig.getSharedInstance().getAdsEnableState())
                    .setInterstitialFreqCapMs(RemoteAdsConfig.getSharedInstance().getInterstitialFreqCapMs())
                    .setInterOpaFreqCapMs(RemoteAdsConfig.getSharedInstance().getInterOpaFreqCapMs())
                    .setSplashDelayMs(RemoteAdsConfig.getSharedInstance().getSplashDelayMs())
                    .setInterOpaProgressDelayMs(RemoteAdsConfig.getSharedInstance().getInterOpaProgressDelayMs());

            if (isTestVersion) {
                AdConfig.getInstance().setCacheAdTestMode(AdsPreferences.isCacheAdTestMode(application));
            }
        }
    }

    private void initRemoteConfig() {
        try {
            // setErrorHandler throws once RxJavaPlugins is locked down, so the check skips it, and
            // the catch covers any other failure.
            if (!io.reactivex.plugins.RxJavaPlugins.isLockdown()) {
                io.reactivex.plugins.RxJavaPlugins.setErrorHandler(DebugLog::loge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initPreferences() {
        PreferenceHelper.migrateTabsForVideo(this);
    }

    private void initAnalytics() {
        // Runs only while ApplicationModule reports it is not initialized. It creates the GreenDao
        // helper if needed and then updates the video feature status.
        if (!ApplicationModule.getInstance().isInitialized()) {
            ApplicationModule.getInstance().getGreenDaoHelperOrInit(this);
            VideoFeatureManager.INSTANCE.updateFeatureStatus(this);
        }
    }

    /**
     * Heavy startup work that does NOT need to block onCreate.
     * Runs on a background thread via onCreate().
     */
    private void initStartupTasks() {
        // All steps share one try, so an exception skips every step after it and is both logged
        // and sent to Crashlytics.
        try {
            // Create notification channels (API 26+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                MusicNotification.createPlayingChannel(this, nm);
                // Notification channels exist only from API 26, so older devices skip both calls.
                LockScreenPlayerService.createChannel(nm);
            }

            // Load hide-divider preference from disk
            PreferenceHelper.loadHideDivLineState(this);

            // The screen receiver is registered only when the lockscreen-player preference is on.
            if (PreferenceHelper.isPlayLockscreen(this)) {
                LockScreenManager.registerScreenReceiver(this);
            }

            // Check widget status once; if a widget exists, remember it
            WidgetStatePreferences widgetPrefs = WidgetStatePreferences.instance;
            // Runs once. If a classic 4x1 widget is placed, its name is enabled and the home
            // widgets tab is hidden. The check is marked done whether or not a widget was found,
            // but an exception before markFirstCheckDone leaves it to run again on the next
            // launch.
            if (widgetPrefs.isFirstCheckWidgetStatus()) {
                BaseMusicWidget glanceWidget = SongUtils.getWidgetInstance(AppWidgetSize.APP_WIDGET_SIZE_4x1_CLASSIC);
                if (glanceWidget != null && glanceWidget.hasWidgets(appContext)) {
                    widgetPrefs.enableWidget(glanceWidget.getWidgetName());
                    PreferenceHelper.setShowWidgetsTabHome(appContext, false);
                }
                widgetPrefs.markFirstCheckDone();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Asks the registered receiver to refresh the static application references.
     */
    public static void sendRefreshBroadcast(Context context) {
        try {
            Intent refreshIntent = new Intent("ACTION_REFRESH_APPLICATION_INSTANCE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void registerAdListener(AdStateListener listener) {
        adListeners.put(listener, Unit.INSTANCE);
    }

    private class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

        /**
         * Changed only from lifecycle callbacks and uiHandler posts, all on the main thread.
         */
        private int resumedActivityCount = 0;
        private final Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        /**
         * Counts resumed activities and runs the first-resume work when the count goes from 0 to 1.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            // Post-increment compares the old value: going from 0 to 1 posts onFirstResume, while
            // going from 1 to 2 does nothing.
            if (resumedActivityCount++ == 0) {
                uiHandler.post(() -> onFirstResume(activity));
            }

            // Listeners hear onAdShown when an AdActivity resumes and onAdClosed when it stops, so
            // every registered listener follows the ad activity's visibility.
            if (activity instanceof AdActivity) {
                for (AdStateListener adListener : adListeners.keySet()) {
                    adListener.onAdShown();
                }
            }
        }

        /**
         * Decrements the resumed-activity count after a 300ms delay.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            // Delaying the decrement keeps a switch between activities from reading as leaving the
            // app: A pauses and B resumes (1 to 2), and 300ms later the count drops to 1 without
            // posting first-resume work again.
            uiHandler.postDelayed(this::onDelayedStop, 300);
        }

        private void onFirstResume(Activity activity) {
            handleActivityResumed(activity);
        }

        private void onAllActivitiesStopped() {
        }

        private void onDelayedStop() {
            // Post-decrement: only the step from 1 to 0 counts as no activity resumed, and the
            // next resume after that runs first-resume work again.
            if (resumedActivityCount-- == 1) {
                // last activity is not resumed
                onAllActivitiesStopped();
            }
        }


        @Override
        public void onActivityStopped(Activity activity) {
            // Stopping, rather than pausing, an AdActivity is what closes the ad for listeners.
            if (activity instanceof AdActivity) {
                for (AdStateListener adListener : adListeners.keySet()) {
                    adListener.onAdClosed();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        private void handleActivityResumed(final Activity activity) {
            // Pending media store changes are consumed only when a scanner instance exists.
            if (MediaStoreScanner.getInstance() != null) {
                MediaStoreScanner.getInstance().consumeChanges(false);
            }

            // Only the player screen scrolls to the current song on first resume.
            if (activity instanceof ActivityPlayerNew) {
                // Scroll list to position of current song
                ActivityPlayerNew ac = (ActivityPlayerNew) activity;
                ac.scrollToCurrentSong();
            }
        }

    }

    /**
     * Main-looper handler owned by the application, separate from the tracker's uiHandler.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }
}
