// Stand-in for the Google ad consent SDK's ConsentInfoUpdateListener (com.google.ads.consent).
package com.google.ads.consent;

/**
 * Told the stored consent status once a consent info update finished.
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
