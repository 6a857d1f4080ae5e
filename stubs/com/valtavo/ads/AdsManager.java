// Stand-in for the Valtavo ad network SDK (com.valtavo.ads): it knows the ad places but shows no ads.
package com.valtavo.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.listener.AdLoadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad place settings come from JSON of the shape {"launch_ad_enabled":true,"places":{"name":{"limit":3}}}
 * (the asset audience_init.json, and the config's content and family ads settings when they carry any).
 * There is no ad network here: a load always ends in {@link AdLoadListener#onLoadAdError}, nothing is
 * ever cached and nothing is shown.
 */
public class AdsManager {
    /** Error code of a load: no ad network answers. */
    public static final int ERROR_NO_AD_NETWORK = 3;

    private static final AdsManager INSTANCE = new AdsManager();

    private final Map<String, AdPlaceBean> places = new HashMap<>();
    private boolean launchAdEnabled;

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    /** Reads the place settings; the style and color would only dress ads, which are never shown. */
    public void init(boolean debug, String audienceJson, int style, int color) {
        apply(JSON.parseObject(audienceJson));
    }

    private void apply(JSONObject config) {
        if (config == null) {
            return;
        }
        if (config.containsKey("launch_ad_enabled")) {
            launchAdEnabled = config.getBooleanValue("launch_ad_enabled");
        }
        JSONObject placeConfig = config.getJSONObject("places");
        if (placeConfig != null) {
            for (String name : placeConfig.keySet()) {
                places.put(name, new AdPlaceBean(placeConfig.getJSONObject(name).getIntValue("limit")));
            }
        }
    }

    public void setContentAdsConfig(JSONObject config) {
        apply(config);
    }

    public void setFamilyAdsConfig(JSONObject config) {
        apply(config);
    }

    public boolean isLaunchAdEnabled() {
        return launchAdEnabled;
    }

    public AdPlaceBean getPlaceBean(String place) {
        return places.get(place);
    }

    public boolean hasCachedAd(String place) {
        return false;
    }

    /** Starts a load for the place; the listener hears the start and then the error on the main thread. */
    public void loadAd(String place, AdLoadListener listener) {
        AdPlaceBean bean = places.get(place);
        if (bean != null) {
            bean.setLoading(true);
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(listener::onLoadStart);
        mainHandler.post(() -> {
            if (bean != null) {
                bean.setLoading(false);
            }
            listener.onLoadAdError(ERROR_NO_AD_NETWORK);
        });
    }

    public void init() {
        log("init: no ad network to start");
    }

    public void setDebugMode(boolean debugMode) {
        log("debug mode " + debugMode);
    }

    public void setTestMode(boolean testMode) {
        log("test mode " + testMode);
    }

    public void loadAds() {
        log("loadAds: no ad network, nothing to load");
    }

    public void preload(String place) {
        log("preload " + place + ": no ad network, nothing to load");
    }

    public void preloadSplashAd() {
        log("preloadSplashAd: no ad network, nothing to load");
    }

    public void consumeAd(String place) {
        log("consumeAd " + place + ": no cached ad");
    }

    public void showAppWall() {
        log("showAppWall: no ads to show");
    }

    public void showBackAd(boolean connected) {
        log("showBackAd: no ads to show");
    }

    private static void log(String message) {
        Log.d("AdsManager", message);
    }
}
