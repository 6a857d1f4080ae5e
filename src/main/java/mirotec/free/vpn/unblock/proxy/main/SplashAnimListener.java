/*
 * Moves on from the splash once the app-info animation ends, scheduling navigation one second
 * later, but only while SplashActivity is still resumed.
 */
package mirotec.free.vpn.unblock.proxy.main;

import com.orhanobut.logger.Logger;

import com.valtavo.base.view.AppInfoView;

class SplashAnimListener implements AppInfoView.AnimListener {

    final SplashActivity activity;

    SplashAnimListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimEnd() {
        Logger.d("onAnimEnd isResumed = " + activity.isResumed);
        if (activity.isResumed) {
            activity.goMainActivity(1000);
        }
    }
}
