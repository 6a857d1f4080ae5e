// Stand-in for the Google ad consent SDK's ConsentFormListener (com.google.ads.consent).
package com.google.ads.consent;

/**
 * Hears how the consent form loads and what the user chose.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String reason) {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
