package mirotec.free.vpn.unblock.proxy.main;

import lib.logger.core.LogPrinter;

import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.listener.AdLoadListener;

/**
 * Launch ad loader callback; success ends the animation early, which leads to navigation, while an
 * error only logs and the animation runs its full duration.
 */
class SplashAdLoadListener implements AdLoadListener {

    final SplashActivity activity;

    SplashAdLoadListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadStart() {
        LogPrinter.debug("startLoadLauncherAd onLoadStart");
    }

    @Override
    public void onLoadAdError(int errorCode) {
        LogPrinter.debug("startLoadLauncherAd onLoadAdError errorCode = " + errorCode);
    }

    @Override
    public void onLoadSuccess(AdObject adObject) {
        LogPrinter.debug("加载缓存广告成功 isResumed = " + activity.isResumed);
        activity.endAppInfoAnim();
    }
}
