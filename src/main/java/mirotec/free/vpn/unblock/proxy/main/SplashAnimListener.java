package mirotec.free.vpn.unblock.proxy.main;

import lib.logger.core.LogPrinter;

import com.valtavo.base.view.AppInfoView;

/**
 * When the splash animation ends, navigation is scheduled one second later, but only while
 * resumed.
 */
class SplashAnimListener implements AppInfoView.AnimListener {

    final SplashActivity activity;

    SplashAnimListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimEnd() {
        LogPrinter.debug("onAnimEnd isResumed = " + activity.isResumed);
        if (activity.isResumed) {
            activity.goMainActivity(1000);
        }
    }
}
