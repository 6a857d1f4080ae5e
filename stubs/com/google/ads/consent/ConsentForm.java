// Stand-in for the Google ad consent SDK's ConsentForm (com.google.ads.consent): a plain dialog, no web form.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Asks the user for ad consent with the offered choices; the answer is stored as the consent status
 * and reported to the listener.
 */
public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalized;
    private final boolean nonPersonalized;
    private final boolean adFree;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalized = builder.personalized;
        nonPersonalized = builder.nonPersonalized;
        adFree = builder.adFree;
    }

    /** Loads the form; the listener hears onConsentFormLoaded on the main thread. */
    public void load() {
        // Nothing is fetched: the form counts as loaded on the next main-loop turn and load never
        // reports onConsentFormError, unlike the SDK, whose load fetches the form and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onConsentFormLoaded();
        });
    }

    /** Shows the loaded form as a dialog whose buttons are the offered choices. */
    public void show() {
        if (!loaded) {
            listener.onConsentFormError("Consent form is not loaded");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ad consent")
                .setMessage("May ads be personalised with your data? Privacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalized) {
            dialog.setPositiveButton("Personalised ads", (d, w) -> close(ConsentStatus.PERSONALIZED, false));
        }
        if (nonPersonalized) {
            dialog.setNegativeButton("Non-personalised ads", (d, w) -> close(ConsentStatus.NON_PERSONALIZED, false));
        }
        if (adFree) {
            dialog.setNeutralButton("Ad-free version", (d, w) -> close(ConsentInformation.getInstance(context).getConsentStatus(), true));
        }
        dialog.show();
        listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status, boolean userPrefersAdFree) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentFormClosed(status, userPrefersAdFree);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
