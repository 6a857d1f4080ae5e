/*
 * Dismisses the server-selection tip. The message layout is given a fade animation and hidden, and
 * true is stored under IS_SHOW_SELECT_SERVER_TIP in the default SPUtils preferences, so the value
 * outlives this screen.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import de.blinkt.openvpn.R;

class SelectTipDismissListener implements View.OnClickListener {
    final ServerListActivity serverListActivity;

    SelectTipDismissListener(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onClick(View v) {
        serverListActivity.msgViewLayout.setAnimation(AnimationUtils.loadAnimation(Utils.getApp(), R.anim.anim_fade_in));
        serverListActivity.msgViewLayout.setVisibility(View.GONE);

        SPUtils.getInstance().put(ServerListActivity.IS_SHOW_SELECT_SERVER_TIP, true);
    }
}
