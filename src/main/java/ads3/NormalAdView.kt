/*
 * Shows a Google AdView banner inside a container that is tied to a Lifecycle. The constructor
 * registers an observer that resumes, pauses and destroys the banner with the lifecycle. It also
 * adds a global-layout listener whose first call starts the load. loadNormalAd creates the AdView
 * and puts the inflated NORMAL_AD layout into containerView. On success, load() replaces that
 * layout with the banner and sizes the container. A click destroys the banner and reloads it, and
 * a failure detaches and hides it.
 */
package ads3

import ads2.AdsHelper
import adsmanager.AdConfig
import adsmanager.AdManager
import adsmanager.AdResIds
import adsmanager.AdResLayouts
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.concurrent.atomic.AtomicBoolean
import app.log.Logger
import adsutils.attach
import adsutils.setHeight

/**
 *@Description:
 * 普通 banner 广告视图。
 *
 */
class NormalAdView(
    context: Context,
    adId: String,
    lifecycle: Lifecycle,
    adContainer: ViewGroup
) :
    BaseAd(context, adId) {

    private var inflatedView: View? = null

    private var adView: AdView? = null
    /**
     * This is the container height applied in load(). It is 0 until the banner has been measured,
     * and a failed load resets it to 0.
     */
    private var measuredHeight = 0

    private val defaultHeight = ConvertUtils.dp2px(60F)
    private val context8 = context
    private val adId2 = adId
    /**
     * Set by the first global layout and never cleared, so the initial load runs once, and later
     * reloads depend on it being true.
     */
    private val loadRequested = AtomicBoolean(false)
    private val adContainer2 = adContainer

    private val lifecycleObserver: DefaultLifecycleObserver =
        object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                Logger.debug("$tag onResume")
                adView?.resume()
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                Logger.debug("$tag onPause")
                adView?.pause()
            }

            // Besides destroying the banner, this unregisters the container from AdManager and
            // removes this observer, so later lifecycle events reach nothing.
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                Logger.debug("$tag onDestroy")
                adView?.destroy()
                AdManager.instance.removeContainer(adContainer2)
                owner.lifecycle.removeObserver(this)
            }
        }

    init {
        tag = "[${javaClass.simpleName}] ${hashCode()} -- "
        lifecycle.addObserver(lifecycleObserver)
        this.adContainer = adContainer


        AdViewHelper.setupContainer(adContainer)

        // adContainer 首次布局后再加载广告
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is never removed and fires on every layout pass; loadIfReady turns
                // every call after the first into a no-op.
                loadIfReady()
            }
        })
    }

    private fun loadIfReady() {
        if (!loadRequested.getAndSet(true)) {
            if (AdConfig.instance.isAdsEnabled) {
                loadAd()
            }
        }
    }


    /**
     * With removeBoth the inflated layout is taken out of whatever parent holds it. Otherwise it
     * is removed only when that parent is not adContainer, compared by hashCode.
     */
    private fun removeAdView(removeBoth: Boolean) {
        if (inflatedView == null) {
            return
        }
        val view: View = inflatedView ?: return
        val parent = view.parent as? ViewGroup ?: return

        try {
            if (removeBoth) {
                parent.removeView(view)
            } else {
                val container = adContainer ?: return
                if (parent.hashCode() != container.hashCode()) {
                    parent.removeView(view)
                }
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun loadNormalAd() {
        loading = true
        loaded = false
        loadStartTime = 0L

        val listener: AdListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                onClicked()
                // A click tears the banner down and, because loadRequested is already true, loads
                // a fresh one.
                resetAndReload()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                val errorMessage = if (loadAdError.message.isNotEmpty())
                    "\nErrorMsg: ${loadAdError.message}" else ""
                val errorDetails = "\nErrorCode: ${loadAdError.code}$errorMessage\nid: $adId2"

                Logger.warn("$tag NormalAdView $errorDetails")
                measuredHeight = 0
                AdConfig.instance.onAdFailedToLoad(adId)
                // hideAndReset receives the error code, then onDetach empties the banner's parent
                // and the inflated layout is removed from its parent.
                hideAndReset(loadAdError.code)
                onDetach()
                removeAdView(true)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Logger.info("$tag NormalAdView loaded - mAdId: $adId")
                AdConfig.instance.onAdLoaded(adId)
                // load() moves the loaded banner into the container in place of the inflated
                // layout.
                startLoad()
                load()
            }
        }

        Logger.debug("${tag}Start load NormalAdView id $adId2")
        context?.let {
            adView = AdsHelper.createAdView(it.applicationContext, adId2, listener)
        }
        onAttachView(adContainer)
    }

    /**
     * The timeout is 120,000 ms when the short timeout is configured, otherwise 3,600,000 ms (one
     * hour).
     */
    override val timeout: Long
        get() = if (AdConfig.instance.isShortTimeout) 2 * 60 * 1000L else 60 * 60 * 1000L

    private fun loadAd() {
        // Nothing happens when tryShow() returns false. Without a network connection the container
        // is hidden rather than loaded.
        if (!tryShow()) return

        if (!NetworkUtils.isConnected()) {
            hideContainer()
            return
        }

        if (AdConfig.instance.isAdsEnabled) {
            loadNormalAd()
        } else {
            // When ads are disabled, the container is emptied.
            adContainer2.removeAllViews()
        }


    }

    private fun resetAndReload() {
        onDetach()
        releaseResources()
        reloadIfRequested()
    }

    override fun onAdShown() {
        adView?.visibility = View.INVISIBLE
    }

    override fun onShowHook() {
        adView?.visibility = View.VISIBLE
    }

    /**
     * 如果之前请求过加载，这里重新加载
     */
    fun reloadIfRequested() {
        if (loadRequested.get()) {
            loadAd()
        }
    }


    private fun measureAdHeight() {
        // A missing adView yields 0, which falls back to the 60 dp default. An adView that exists
        // but measured 0 leaves measuredHeight unchanged.
        if (adView == null || adView?.measuredHeight != 0) {
            measuredHeight = adView?.measuredHeight ?: 0
            Logger.debug("$tag \nmAdView?.measuredHeight = ${adView?.measuredHeight}")
            if (measuredHeight == 0) {
                measuredHeight = defaultHeight
            }

        }
    }

    override fun onDetach() {
        // This clears every child of the banner's parent, not just the banner itself.
        adView?.let {
            if (it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeAllViews()
            }
        }
    }

    override fun onAttachView(adContainer: ViewGroup?) {
        if (inflatedView == null) {
            inflatedView = LayoutInflater.from(context)
                .inflate(AdResLayouts.NORMAL_AD, null)
        }
        val view = inflatedView!!
        // The method returns early when the inflated layout is already inside containerView, so
        // repeated calls do not re-add it.
        if (view.parent != null && containerView != null && view.parent == containerView) {
            return
        }

        removeAdView(false)
        containerView?.let {
            // containerView is collapsed to height 0 and emptied before the inflated layout is
            // added at full width.
            it.setHeight(0)
            it.removeAllViews()

            val layoutParams: ViewGroup.LayoutParams = it.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.layoutParams = layoutParams

            it.addView(inflatedView)

            // The AD_ROOT view inside the layout is set to the full screen width, and a failure
            // there is only logged.
            inflatedView?.findViewById<ViewGroup?>(AdResIds.AD_ROOT)?.let { adRoot ->
                try {
                    val rootParams = adRoot.layoutParams
                    rootParams.width = ScreenUtils.getScreenWidth()
                    adRoot.layoutParams = rootParams
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }

        }
    }

    override fun load() {
        // The inflated layout is removed first, so only the banner ends up attached.
        removeAdView(true)

        //根据配置决定广告是否可见
        if (AdConfig.instance.shouldShowNormalAd()) {
            // shouldShowNormalAd decides whether the banner is set VISIBLE here or INVISIBLE
            // through onAdShown.
            onShowHook()
        } else {
            onAdShown()
        }

        adContainer.attach(adView)


        adContainer?.let {
            // A known height is applied at once. Otherwise a one-shot layout listener measures the
            // banner after its first layout.
            if (measuredHeight != 0) {
                it.setHeight(measuredHeight)
            } else {
                adView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself first, so the measurement runs only once per
                        // load.
                        adView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                        measureAdHeight()
                        it.setHeight(measuredHeight)
                    }
                })
            }
        }
    }

    /**
     * The AdView is destroyed and set to null, so a later load must create a new one.
     */
    override fun releaseResources() {
        loading = false
        loaded = false
        adView?.destroy()
        adView = null
    }
}
