/*
 * Tracks the foreground activity and the last one paused or stopped, registering itself in
 * onCreate for both per-activity callbacks and process-wide lifecycle events. Because
 * previousActivity is set on pause and stop, a MainActivity that resumes right after an AdActivity
 * gets onReturnFromAd. Once the activity list is empty, BaseActivity2 is notified and both
 * references are cleared.
 */
package com.obralix.music

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.blankj.utilcode.util.ActivityUtils
import com.google.android.gms.ads.AdActivity
import com.obralix.music.ui.base.BaseActivity2
import com.obralix.music.ui.main.MainActivity
import com.utility.DebugLog

import state.AppState

abstract class AbsLifeCycleApplication : Application(),
    Application.ActivityLifecycleCallbacks,
    LifecycleEventObserver {

    /**
     * Set on every resume, but on start only while AppState is enabled.
     */
    private var currentActivity: Activity? = null
    private var previousActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        var lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(this)
    }

    /**
     * Events come from ProcessLifecycleOwner, so ON_START marks the whole app returning to the
     * foreground, not a single activity starting.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                DebugLog.loge("onFromBackgroundResumeActivity")
                val isCurrentBaseActivity: Boolean = currentActivity is BaseActivity2
            }
            else -> {
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        if (AppState.isEnabled()) {
            currentActivity = activity
            DebugLog.logd("onActivityStarted: " + activity.javaClass.simpleName)
        }
    }

    /**
     * The leaving activity is paused before this one resumes, so previousActivity still holds the
     * screen being left, such as the ad screen.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // Coming back to the main screen after an ad was shown
        if (previousActivity is com.google.android.gms.ads.AdActivity && activity is MainActivity) {
            activity.onReturnFromAd()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        previousActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        previousActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Both references are dropped here so they do not keep finished activities reachable.
        if (ActivityUtils.getActivityList().isEmpty()) {
            BaseActivity2.Companion.onAllActivitiesDestroyed()
            currentActivity = null
            previousActivity = null
        }
    }
}
