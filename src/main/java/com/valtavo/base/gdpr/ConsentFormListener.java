package com.valtavo.base.gdpr;

import com.google.ads.consent.ConsentStatus;
import com.valtavo.base.guide.GuideActivity;

import com.orhanobut.logger.Logger;

/**
 * Follows the privacy screen's consent form: Accept comes back once the form has loaded or
 * failed; closing the form goes to the ad-free offer when the user prefers it, else to the guide.
 */
class ConsentFormListener extends com.google.ads.consent.ConsentFormListener {

    final PrivacyActivity activity;

    ConsentFormListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoaded() {
        // Set before Accept appears, so a tap on Accept sees that the form is ready.
        activity.consentFormLoaded = true;
        activity.showAcceptBtn();
    }

    @Override
    public void onConsentFormError(String reason) {
        Logger.d("onConsentFormError = " + reason);
        // Accept shows on error too, so the user is not left without a button; consentFormLoaded
        // stays false.
        activity.showAcceptBtn();
    }

    @Override
    public void onConsentFormOpened() {
        activity.hasShowConsent = true;
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        Logger.d("onConsentFormClosed status = " + consentStatus + " adFree = " + userPrefersAdFree);
        // The Boolean may be null; TRUE.equals treats null like false.
        if (Boolean.TRUE.equals(userPrefersAdFree)) {
            activity.goIabPage();
        } else {
            GuideActivity.startGuideActivity(activity);
            // Finishing keeps Back on the guide from returning to the privacy screen.
            activity.finish();
        }
    }
}
