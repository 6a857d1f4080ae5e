package com.valtavo.allconnect.utils;

import com.valtavo.allconnect.bean.CountryBean;
import com.valtavo.allconnect.bean.ServerBean;

/**
 * Server choice helpers.
 */
public final class ServerUtils {

    private ServerUtils() {
    }

    /** The country's server with the lowest ping time, or null when it has none. */
    public static ServerBean getBestServer(CountryBean countryBean) {
        ServerBean best = null;
        // A country without a server list gives null, as an empty one does. A tie keeps the first
        // server.
        if (countryBean.getSubItems() != null) {
            for (ServerBean server : countryBean.getSubItems()) {
                if (best == null || server.getPingTime() < best.getPingTime()) {
                    best = server;
                }
            }
        }
        return best;
    }
}
