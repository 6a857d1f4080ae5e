// Stand-in for the Google ad consent SDK's DebugGeography (com.google.ads.consent).
package com.google.ads.consent;

/**
 * Where a debug device is taken to be; only DEBUG_GEOGRAPHY_EEA places it in the EEA.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
