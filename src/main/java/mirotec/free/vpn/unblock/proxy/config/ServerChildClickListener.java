/*
 * Handles taps on child views inside server list rows. It looks up the tapped entity in the
 * activity's adapter and, by item type, passes a country or server bean to that adapter's own
 * selection method. Taps on other child views, and rows whose class does not match their type, are
 * ignored.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.allconnect.bean.CountryBean;
import com.valtavo.allconnect.bean.ServerBean;

import de.blinkt.openvpn.R;

import com.orhanobut.logger.Logger;

/**
 * Handles taps on the check box of a row and routes them to country or server selection by item
 * type.
 */
class ServerChildClickListener implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener {
    final ServerListActivity serverListActivity;

    ServerChildClickListener(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The entity is read from the activity's adapter, not from the adapter argument, so both
        // must hold the same list for positions to match.
        MultiItemEntity entity = serverListActivity.serverListAdapter.getItem(position);
        if (null == entity) {
            // A position with no item ends the click here.
            return;
        }
        try {
            int type = entity.getItemType();
            Logger.d("setOnItemChildClickListener position = " + position + " itemType = " + type);
            switch (type) {
                // country item
                case ServerListAdapter.TYPE_COUNTRY:
                    // Both checks must hold: only the check box reacts, and the cast is guarded,
                    // so a row whose type code disagrees with its class is skipped instead of
                    // throwing.
                    if (view.getId() == R.id.cbServerList && entity instanceof CountryBean) {
                        CountryBean countryBean = (CountryBean) entity;
                        serverListActivity.serverListAdapter.onSelectCountry(countryBean);
                    }
                    break;
                // server item
                case ServerListAdapter.TYPE_CITY:
                    if (view.getId() == R.id.cbServerList && entity instanceof ServerBean) {
                        ServerBean serverBean = (ServerBean) entity;
                        serverListActivity.serverListAdapter.onSelectServer(serverBean);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure on the selection path is printed and swallowed, so a bad tap does not
            // crash the list.
            e.printStackTrace();
        }
    }
}
