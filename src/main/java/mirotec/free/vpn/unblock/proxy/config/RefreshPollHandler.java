/*
 * Polls the server list's pull-to-refresh, one check per message. Each MSG_CHECK_TIMEOUT raises
 * the activity's shared refreshTimeCount. Below REFRESH_TIMEOUT it queues the next check one
 * second later on the activity's handler, but only while the spinner still runs. At the limit it
 * shows a load error toast and stops the spinner.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.ToastUtils;

import de.blinkt.openvpn.R;

import com.orhanobut.logger.Logger;

class RefreshPollHandler extends Handler {
    final ServerListActivity serverListActivity;

    RefreshPollHandler(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ServerListActivity.MSG_CHECK_TIMEOUT) {
            // This handler only increments the count; nothing here resets it.
            serverListActivity.refreshTimeCount++;
            Logger.d("refreshTimeCount = " + serverListActivity.refreshTimeCount);
            if (serverListActivity.refreshTimeCount < ServerListActivity.REFRESH_TIMEOUT) {
                //继续轮询
                if (serverListActivity.swipeRefreshLayout != null && serverListActivity.swipeRefreshLayout.isRefreshing()) {
                    // Once the spinner has stopped, no further check is queued, so polling ends
                    // without the error toast.
                    serverListActivity.handler.sendEmptyMessageDelayed(ServerListActivity.MSG_CHECK_TIMEOUT, 1000);
                }
            } else {
                //轮询结束
                ToastUtils.showShort(R.string.load_error);
                if (serverListActivity.swipeRefreshLayout != null) {
                    serverListActivity.swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }
}
