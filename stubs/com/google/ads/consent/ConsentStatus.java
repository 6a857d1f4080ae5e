// Stand-in for the Google ad consent SDK's ConsentStatus (com.google.ads.consent).
package com.google.ads.consent;

/**
 * What the user agreed to for ads; UNKNOWN until a consent form was answered.
 */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
