package com.valtavo.base;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

import lib.logger.core.LogPrinter;

/**
 * Hears the result of the consent info refresh done at every launch; the consent library keeps
 * the status itself, so this only logs it.
 */
public class ConsentCallback implements ConsentInfoUpdateListener {

    private final BaseActivity activity;

    public ConsentCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        LogPrinter.debug(activity.getClass().getSimpleName() + " consent status = " + consentStatus);
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
        LogPrinter.debug(activity.getClass().getSimpleName() + " consent update failed: " + reason);
    }
}
