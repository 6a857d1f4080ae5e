// Stand-in for the Google ad consent SDK's ConsentInformation (com.google.ads.consent); no consent server here.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent status (kept in the context's SharedPreferences) and whether the user is in the EEA:
 * only when the debug geography says so, as no location service is asked.
 */
public class ConsentInformation {
    private static ConsentInformation instance;

    private Context context;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ad_consent", Context.MODE_PRIVATE);
    }

    /** The stored consent status. */
    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs().getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        prefs().edit().putString("consent_status", status.name()).apply();
    }

    /** Whether the user is taken to be in the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        // Unlike the Google consent SDK, which also answers true when the location is unknown,
        // this stub answers true only for the EEA debug geography.
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    /** Adds a test device; the debug geography applies to this device anyway. */
    public void addTestDevice(String testDeviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    /** Updates the consent info for these publishers: reports the stored status on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }
}
