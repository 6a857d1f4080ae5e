// Stand-in for the Valtavo ad SDK's AdObject (com.valtavo.ads.bean): a loaded ad (never made here).
package com.valtavo.ads.bean;

/**
 * A loaded ad; the stand-in has no ad network, so none is ever loaded.
 */
public class AdObject {
}
