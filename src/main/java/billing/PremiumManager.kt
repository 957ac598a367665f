package billing

import android.annotation.SuppressLint
import android.content.Context

// Singleton holding whether the premium product is bought, as BillingManager finds it from the
// purchases; observers are told of each change
class PremiumManager private constructor() {

    companion object {
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: PremiumManager? = null

        @JvmStatic
        fun getInstance(context: Context): PremiumManager {
            var premiumManager = instance
            if (premiumManager == null) {
                synchronized(this) {
                    premiumManager = instance
                    if (premiumManager == null) {
                        premiumManager = PremiumManager().also {
                            instance = it
                        }
                        // Connecting the billing client queries the purchases, which sets the state
                        BillingManager.getInstance(context)
                    }
                }
            }
            return premiumManager!!
        }
    }

    // Unpaid until the billing client reports a purchase
    @Volatile
    private var premium: Boolean = false

    private val observers: MutableList<PremiumStateObserver> = mutableListOf()

    fun isPremium(): Boolean {
        return premium
    }

    fun setPremium(isPremium: Boolean) {
        if (premium == isPremium) {
            return
        }
        premium = isPremium
        for (observer in observers.toList()) {
            observer.onPremiumChanged(isPremium)
        }
    }

    fun addObserver(observer: PremiumStateObserver?) {
        observer?.let {
            if (!observers.contains(it)) {
                observers.add(it)
            }
        }
    }

    fun removeObserver(observer: PremiumStateObserver?) {
        observer?.let {
            observers.remove(it)
        }
    }
}
