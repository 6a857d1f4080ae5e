package com.valtavo.base;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

import com.orhanobut.logger.Logger;

/**
 * Hears the result of the consent info refresh done at every launch; the consent library keeps
 * the status itself, so this only logs it.
 */
public class ConsentCallback implements ConsentInfoUpdateListener {

    /**
     * Used only for its class name, so each log line shows which screen asked.
     */
    private final BaseActivity activity;

    public ConsentCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        Logger.d(activity.getClass().getSimpleName() + " consent status = " + consentStatus);
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
        // A failed refresh is only logged; nothing here retries it.
        Logger.d(activity.getClass().getSimpleName() + " consent update failed: " + reason);
    }
}
