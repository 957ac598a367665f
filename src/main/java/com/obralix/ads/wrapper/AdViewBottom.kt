/*
 * Shows a bottom banner ad in a container and ties it to a Lifecycle. The constructor registers
 * the observer, creates the AdView, adds it to the container and waits for the first global layout
 * before loading. The observer pauses, resumes and destroys the view, and re-adds it to an empty
 * container on resume. All view operations go through currentContainer, which attachToContainer
 * can switch.
 */
package com.obralix.ads.wrapper

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.log.Logger
import adsmanager.AdManager as AdsManager
import java.util.concurrent.atomic.AtomicBoolean

class AdViewBottom(
    private val context: Context,
    private val adId: String,
    private val lifecycle: Lifecycle,
    private val container: ViewGroup
) {
    private val logTag = "[${AdViewBottom::class.java.simpleName} ${hashCode()}] "
    private var adView: AdView? = null
    /**
     * Starts as the constructor's container and is replaced only by attachToContainer.
     */
    private var currentContainer: ViewGroup = container


    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            Logger.d(logTag + " onResume")
            adView?.resume()
            adView?.let { view ->
                currentContainer.visibility = View.VISIBLE
                // Re-adds only into an empty container, for example after release() cleared it.
                if (currentContainer.childCount == 0 && AdsManager.instance().canRequestAds()) {
                    // Re-attach the existing ad view, detaching it from any previous parent
                    view.parent?.let {
                        if (it is ViewGroup) {
                            // This clears every child of the old parent, not only the ad view.
                            it.removeAllViews()
                        }
                    }
                    currentContainer.addView(adView)
                }
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            Logger.d(logTag + " onPause")
            adView?.pause()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            Logger.d(logTag + " onDestroy")
            adView?.destroy()
            owner.lifecycle.removeObserver(this)
        }
    }
    /**
     * Set by the first layout callback, and checked by refreshIfVisible so no load runs before the
     * container has been laid out once.
     */
    private val firstLayoutDone = AtomicBoolean(false)

    init {
        lifecycle.addObserver(lifecycleObserver)
        adView = AdView(context)
        currentContainer.addView(adView)

        // Sau khi view layout xong sẽ load Ads
        currentContainer.viewTreeObserver.addOnGlobalLayoutListener {
            // Lần đầu layout xong
            if (!firstLayoutDone.getAndSet(true) && AdsManager.instance().canRequestAds()) {
                // The listener is never removed, and getAndSet makes only the first callback
                // count. The flag is set even when canRequestAds is false, so any later load comes
                // only from refreshIfVisible.
                loadBanner()
            }
        }
    }

    private fun computeAdSize(): AdSize {
        val adSize: AdSize
        if (context is Activity) {
            val display = context.getWindowManager().getDefaultDisplay()
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            var adWidthPixels = currentContainer.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            // Converts pixels to dp, e.g. 1080 px at density 2.625 gives 411 dp.
            val adWidth = (adWidthPixels / density).toInt()
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        } else {
            adSize = AdSize.BANNER
        }

        return adSize
    }

    private fun loadBanner() {
        if (!AdsManager.instance().isAdsDisabled()) {
            adView?.let { view ->
                Logger.d(logTag + " loadBanner id: $adId")
                // Unit id and size are set only on the first load, so later calls just send new
                // requests with the first size.
                if (view.adSize == null) {
                    view.adUnitId = adId
                    view.setAdSize(computeAdSize())
                }
                val adRequest = AdRequest.Builder().build()
                view.loadAd(adRequest)
            }
        } else {
            // Disabled ads remove the view, but onResume can add it back when canRequestAds
            // allows.
            currentContainer.removeAllViews()
        }
    }

    fun release() {
        adView?.pause()
        // The view is paused, not destroyed, so onResume or attachToContainer can reuse it.
        currentContainer.removeAllViews()
    }

    fun refreshIfVisible() {
        if (AdsManager.instance().canRequestAds()) {
            if (firstLayoutDone.get()) {
                loadBanner()
            }
        }
    }

    fun attachToContainer(container: ViewGroup) {
        if (adView != null) {
            // Removes every child of the old container, not only the ad view.
            currentContainer.removeAllViews()
            currentContainer = container
            currentContainer.addView(adView)
        }
    }
}
