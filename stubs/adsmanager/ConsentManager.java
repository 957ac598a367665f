// Stand-in for the vendor's ad SDK consent manager (adsmanager.ConsentManager): no consent form or consent service runs here, so no consent is ever stored and a reset leaves nothing to clear.
package adsmanager;

import android.content.Context;

public final class ConsentManager {

    public static final Companion Companion = new Companion();

    private static final ConsentManager instance = new ConsentManager();

    private ConsentManager() {
    }

    public static final class Companion {
        private Companion() {
        }

        public ConsentManager getInstance(Context context) {
            return instance;
        }
    }

    /**
     * Forgets the user's consent answer so that the form would be asked again; none is kept here.
     */
    public void resetConsent() {
    }
}
