/*
 * Callback contract for an ad load's error, loaded and shown outcomes.
 */
package adsmanager;

import consent.ConsentInfo;

public interface AdLoadListener {
    void onError(ConsentManager consentManager);

    void onLoaded();

    void onShown(ConsentInfo consentInfo);
}
