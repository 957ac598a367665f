package ads;

import com.obralix.music.data.models.MoreApps;

import java.io.IOException;

import io.reactivex.Observable;

/**
 * The more-apps API: where the store lists the developer's other apps. No more-apps server is
 * part of this build, so the call fails and AppShareHelper falls back to the developer page.
 */
public class AppAdManager {

    public Observable<MoreApps> getMoreApps() {
        return Observable.error(new IOException("No more-apps server is configured"));
    }

    /**
     * Holds the one client of each API.
     */
    public static final class Holder {

        private static final Holder INSTANCE = new Holder();

        private final AppAdManager appAdManager = new AppAdManager();

        private Holder() {
        }

        public static Holder getInstance() {
            return INSTANCE;
        }

        public AppAdManager get(Class<AppAdManager> api) {
            return appAdManager;
        }
    }
}
