/*
 * Click handler for the animated image that MainActivity puts in the app-wall menu slot; a tap
 * shows the app wall, just as choosing that menu item does.
 */
package mirotec.free.vpn.unblock.proxy.main;

import android.view.View;

import com.orhanobut.logger.Logger;

import com.valtavo.ads.AdsManager;

class MainActivityAdClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainActivityAdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.i("onOptionsItemSelected = imageView");
        AdsManager.getInstance().showAppWall();
    }
}
