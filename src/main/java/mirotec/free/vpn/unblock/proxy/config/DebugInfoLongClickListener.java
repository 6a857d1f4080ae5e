/*
 * Turns on the server list screen's debug display when its view is long pressed, then refreshes
 * that display.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.view.View;

/**
 * Long click listener
 * 长按之后 显示页面debug 信息
 */
class DebugInfoLongClickListener implements View.OnLongClickListener {
    final ServerListActivity serverListActivity;

    DebugInfoLongClickListener(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        serverListActivity.showDebugInfo = true;
        serverListActivity.updateDebugInfo();
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still follow it.
        return false;
    }
}
