package ads;

import com.obralix.music.data.models.MoreApps;

import io.reactivex.Observable;

/**
 * The app's data manager over its remote APIs (ApplicationModule.getDataManager()).
 */
public class AdManager {

    private final AppAdManager api;

    public AdManager(AppAdManager api) {
        this.api = api;
    }

    public Observable<MoreApps> getMoreApps() {
        return api.getMoreApps();
    }
}
