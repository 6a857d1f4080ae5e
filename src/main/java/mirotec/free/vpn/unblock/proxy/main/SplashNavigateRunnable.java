/*
 * Runs after the splash delay to pick the next screen and close the splash. When the guide can be
 * shown, PrivacyActivity opens; otherwise MainActivity opens and, for users not yet onboarded, the
 * launch ad is consumed. Nothing happens unless the splash is still resumed.
 */
package mirotec.free.vpn.unblock.proxy.main;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.ads.AdsManager;
import com.valtavo.base.gdpr.PrivacyActivity;
import com.valtavo.base.guide.GuideActivity;

class SplashNavigateRunnable implements Runnable {

    final SplashActivity activity;

    SplashNavigateRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isResumed) {
            if (GuideActivity.canShowGuide()) {
                PrivacyActivity.startActivity(activity);
            } else {
                MainActivity.startActivity(activity);
                if (!AppConfigStore.getInstance().isOnboarded()) {
                    AdsManager.getInstance().consumeAd("vpn_qidong");
                }
            }
            activity.finish();
        }
    }
}
