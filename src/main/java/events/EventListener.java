/*
 * Callback contract of nineteen argument-less void notifications covering lifecycle, playback,
 * timer, ad, refresh, swipe and dismiss events.
 */
package events;

public interface EventListener {
    void onDetach();

    void onPause();

    void onResumeAd();

    void onStopAd();

    void onNextSong();

    void onPreviousSong();

    void onShuffleChanged();

    void onRepeatChanged();

    void onTimerTick();

    void onAdLoaded();

    void onAdFailed();

    void onAdClosed();

    void onAdClicked();

    void onStart();

    void onStop();

    void onClose();

    void onRefresh();

    void onSwipe();

    void onDismiss();
}
