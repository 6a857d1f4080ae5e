// Stand-in for the Valtavo ad SDK's AdLoadListener (com.valtavo.ads.listener).
package com.valtavo.ads.listener;

import com.valtavo.ads.bean.AdObject;

/**
 * Hears how an ad load goes.
 */
public interface AdLoadListener {
    void onLoadStart();

    void onLoadAdError(int errorCode);

    void onLoadSuccess(AdObject adObject);
}
