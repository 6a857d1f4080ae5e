package mirotec.free.vpn.unblock.proxy.main;

import android.view.View;

import lib.logger.core.LogPrinter;

import com.valtavo.ads.AdsManager;

/**
 * Click handler for the animated app wall menu view; it shows the same app wall as the menu item.
 */
class MainActivityAdClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainActivityAdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogPrinter.info("onOptionsItemSelected = imageView");
        AdsManager.getInstance().showAppWall();
    }
}
