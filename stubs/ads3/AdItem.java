// Stand-in for the vendor's ad SDK wrapper (ads3.AdItem): one cached ad placement; a load never gets an ad and reports the failure to its listeners.
package ads3;

import android.content.Context;
import android.view.ViewGroup;

public class AdItem extends BaseAd {

    private final String adName;

    public AdItem(Context context, String adId, String adName) {
        super(context, adId);
        this.adName = adName;
    }

    public String getAdName() {
        return adName;
    }

    public void setListener(AdLifecycle listener) {
        addAd(listener);
    }

    public void removeListener(AdLifecycle listener) {
        removeAd(listener);
    }

    /**
     * Requests the ad into the container: no ad comes, so the listeners hear the failed load and
     * the container is hidden.
     */
    public void load(Context context, ViewGroup container, AdLifecycle listener) {
        setAdContainer(container);
        addAd(listener);
        hideAndReset(adsmanager.AdManager.NO_FILL);
    }

    /**
     * Shows the loaded ad: there never is one.
     */
    @Override
    public void load() {
    }

    @Override
    public void releaseResources() {
    }
}
