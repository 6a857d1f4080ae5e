/*
 * Receives the result of the launch ad load started by SplashActivity. Start and error are only
 * logged, so after a failure the animation runs its full duration before navigation.
 */
package mirotec.free.vpn.unblock.proxy.main;

import com.orhanobut.logger.Logger;

import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.listener.AdLoadListener;

class SplashAdLoadListener implements AdLoadListener {

    final SplashActivity activity;

    SplashAdLoadListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadStart() {
        Logger.d("startLoadLauncherAd onLoadStart");
    }

    @Override
    public void onLoadAdError(int errorCode) {
        Logger.d("startLoadLauncherAd onLoadAdError errorCode = " + errorCode);
    }

    @Override
    public void onLoadSuccess(AdObject adObject) {
        Logger.d("加载缓存广告成功 isResumed = " + activity.isResumed);
        // A loaded ad cuts the splash animation short; endAppInfoAnim does nothing if the activity
        // is no longer resumed.
        activity.endAppInfoAnim();
    }
}
