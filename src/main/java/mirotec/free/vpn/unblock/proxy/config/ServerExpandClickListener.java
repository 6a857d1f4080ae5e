/*
 * Toggles a country row open or closed when the row itself is tapped. Server rows and other items
 * are left alone.
 */
package mirotec.free.vpn.unblock.proxy.config;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.allconnect.bean.CountryBean;

import com.orhanobut.logger.Logger;

class ServerExpandClickListener implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {
    final ServerListActivity serverListActivity;

    ServerExpandClickListener(ServerListActivity serverListActivity) {
        this.serverListActivity = serverListActivity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            MultiItemEntity entity = serverListActivity.serverListAdapter.getItem(position);
            if (entity instanceof CountryBean) {
                CountryBean countryBean = (CountryBean) entity;
                // The adapter's header count is added to the item index before expand or collapse
                // is called. With one header, item 3 becomes position 4.
                int pos = position + serverListActivity.serverListAdapter.getHeaderLayoutCount();
                Logger.d(" isExpanded = " + countryBean.isExpanded() + " pos = " + pos + " getHeaderLayoutCount = " + serverListActivity.serverListAdapter.getHeaderLayoutCount());
                if (pos >= 0) {
                    // The bean's own expanded flag picks the direction, so tapping an open country
                    // collapses it and tapping a closed one expands it.
                    if (countryBean.isExpanded()) {
                        serverListActivity.serverListAdapter.collapse(pos);
                    } else {
                        serverListActivity.serverListAdapter.expand(pos);
                    }
                }
            }
        } catch (Exception e) {
            // Errors from expanding or collapsing are printed and swallowed.
            e.printStackTrace();
        }
    }
}
