/*
 * Base callback type whose hooks all default to doing nothing, so subclasses override only the
 * events they need.
 */
package ads3;

public abstract class AdLifecycle {
    public void onPause() {
    }

    public void onAdLoadFailed(int errorCode) {
    }

    public void onShow() {
    }

    public void onDestroy() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdShown() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }

}
