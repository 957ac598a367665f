/*
 * Tracks which activity is on screen and whether the app process is in the foreground, and turns
 * ad display on or off as window focus changes. The per-activity callbacks keep currentActivity
 * and lastPausedActivity; the latter holds only a class simple name and a hash code. The
 * process-wide observer sets inBackground and saves the last-use time when the app is stopped.
 * onCreate registers both listeners, and nothing here is tracked until it runs. onActivityResumed
 * reads lastPausedActivity to decide when MainActivity should release its ad and splash.
 */
package adsconfig

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import adsmanager.AdConfig
import app.ads.AdsManager
import app.log.Logger
import com.google.android.gms.ads.AdActivity
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.ui.base.AbsBaseActivity
import com.obralix.music.ui.main.MainActivity
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.utility.DebugLog

/**
 * 1. Track activity life cycle include it states
 * 2. Track current activity what displaying
 * 3. Handle application states (background/foreground)
 */
abstract class ActivityTrackingApplication : Application(), Application.ActivityLifecycleCallbacks,
    LifecycleEventObserver {

    /**
     * Set on every resume, and on start only when AdsManager allows ads. It is cleared only when
     * that same instance is destroyed.
     */
    private var currentActivity: Activity? = null
    /**
     * Holds the class simple name and hash code instead of the activity. onActivityResumed
     * compares both parts with the activity being resumed.
     */
    private var lastPausedActivity: Pair<String, Int>? = null

    /**
     * Driven by process lifecycle events in onStateChanged, not by any single activity.
     */
    private var inBackground = false

    /**
     * Identity is judged by hashCode alone.
     */
    private fun isCurrentActivity(activity: Activity): Boolean {
        return currentActivity?.hashCode() == activity.hashCode()
    }

    /**
     * In the background, returns the value PreferenceHelper saved at the last stop or activity
     * start. In the foreground, returns live elapsedRealtime.
     */
    fun getCurrentTimeMillis(): Long {
        return if (inBackground) {
            PreferenceHelper.getLastTimeUseApp(this)
        } else SystemClock.elapsedRealtime()
    }

    /**
     * Runs right after onStateChanged sets inBackground to true, so the last-use time is saved as
     * the process stops.
     */
    private fun onMovedToBackground() {
        PreferenceHelper.saveLastTimeUseApp(this)
        DebugLog.loge("onMoveToBackground: " + (if (currentActivity != null) currentActivity!!.javaClass.simpleName else ""))
    }

    fun isInBackground(): Boolean {
        return inBackground
    }

    /**
     * Losing focus hides ads only when this activity is the tracked current one, and a focus loss
     * in any other activity changes nothing. Gaining focus in any activity shows ads again. For
     * example, if a window over the current activity takes focus, ads go off; when it closes, they
     * come back on.
     */
    fun onActivityFocusChanged(activity: AbsBaseActivity, hasFocused: Boolean) {
        DebugLog.logd("\n${activity.javaClass.simpleName} - onWindowFocusChanged, hasFocused = $hasFocused \ncurrentActivity: ${currentActivity?.javaClass?.simpleName}")
        if (isCurrentActivity(activity) && !hasFocused) { // there are not focus on current showing activity
            AdConfig.getInstance().setShowAds(false)
            Logger.d("\n-----\nHIDE SHOWING ADS\n-----")
        } else if (hasFocused) { // an activity has new focus  --> show ads
            Logger.d("\n-----\nSHOW ADS AGAIN WHEN hasWindowFocus = true \n-----")
            AdConfig.getInstance().setShowAds(true)
        }

    }

    /**
     * ON_CREATE is only logged. ON_START and ON_STOP come from ProcessLifecycleOwner for the whole
     * process, not for each activity.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event === Lifecycle.Event.ON_CREATE) {
            DebugLog.logi("ON_CREATE")
        }
        if (event === Lifecycle.Event.ON_START) { // App in foreground
            DebugLog.logi("onFromBackgroundResumeActivity")
            inBackground = false
        } else if (event === Lifecycle.Event.ON_STOP) { // App in background
            inBackground = true
            onMovedToBackground()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Activity callbacks track individual screens, while the process observer below drives
        // inBackground.
        registerActivityLifecycleCallbacks(this)
        // track the lifecycle of the whole app process
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // Unlike onActivityResumed, this updates currentActivity only when ads may be shown. The
        // last-use time is saved on every start either way.
        if (AdsManager.shouldShowAd()) {
            currentActivity = activity
            DebugLog.logd("onActivityStarted: " + activity.javaClass.simpleName)
        }
        PreferenceHelper.saveLastTimeUseApp(this)
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // Example: after an interstitial closes, lastPausedActivity.first is the AdActivity name
        // and MainActivity resumes, so releaseAdAndSplash runs.
        if (lastPausedActivity?.first == AdActivity::class.java.simpleName) {
            if (currentActivity is MainActivity) {
                (currentActivity as MainActivity).releaseAdAndSplash()
            }
        }
        if (lastPausedActivity != null) {
            // Also matches when the same MainActivity instance resumes after pausing itself (equal
            // hash), or when the user returns from VideoPlayingActivity.
            if (lastPausedActivity!!.second == currentActivity?.hashCode() || lastPausedActivity!!.first == AdActivity::class.java.simpleName || lastPausedActivity!!.first == VideoPlayingActivity::class.java.simpleName) {
                if (currentActivity is MainActivity) {
                    (currentActivity as MainActivity).releaseAdAndSplash()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Pause and stop both overwrite the record, so it always describes the most recent
        // activity to leave the screen.
        lastPausedActivity = Pair(activity.javaClass.simpleName, activity.hashCode())
    }

    override fun onActivityStopped(activity: Activity) {
        lastPausedActivity = Pair(activity.javaClass.simpleName, activity.hashCode())
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Only references that still point at the destroyed instance are cleared, so a newer
        // activity recorded by another start or resume stays.
        if (currentActivity != null && activity.hashCode() == currentActivity!!.hashCode()) {
            currentActivity = null
        }
        if (lastPausedActivity != null && activity.hashCode() == lastPausedActivity!!.second) {
            lastPausedActivity = null
        }
    }
}
