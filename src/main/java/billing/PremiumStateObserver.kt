package billing

// Told by PremiumManager each time the premium state changes
interface PremiumStateObserver {
    fun onPremiumChanged(isPremium: Boolean)
}
