/*
 * Builds banner ad views for the Google Mobile Ads SDK. createAdView wraps the application context
 * in an AdView, sizes it through getAdSize and starts loading a default request at once. getAdSize
 * uses an anchored adaptive banner that matches the screen width in dp. It falls back to the fixed
 * standard banner when there is no context or no display, or when any exception is thrown.
 */
package ads2

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

object AdsHelper {

    private fun buildRequest(): AdRequest =
        AdRequest.Builder()
            .build()

    private fun getAdSize(context: Context?): AdSize {
        if (context == null) return AdSize.BANNER

        return try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val display = windowManager.defaultDisplay
            if (display != null) {
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)

                val widthPixels = outMetrics.widthPixels.toFloat()
                val density = outMetrics.density
                // Converts pixels to dp, since the adaptive size call takes a width in dp; e.g.
                // 1080 px at density 2.75 gives 392.7, truncated to 392.
                val adWidth = (widthPixels / density).toInt()

                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
            } else {
                AdSize.BANNER
            }
        } catch (_: Exception) {
            AdSize.BANNER
        }
    }

    fun createAdView(
        context: Context?,
        adUnitId: String?,
        listener: AdListener?
    ): AdView? {
        if (context == null) return null

        val adView = AdView(context.applicationContext)
        adView.setAdSize(getAdSize(context))
        adView.adUnitId = adUnitId!!

        listener?.let { adView.adListener = it }

        adView.loadAd(buildRequest())
        return adView
    }
}
