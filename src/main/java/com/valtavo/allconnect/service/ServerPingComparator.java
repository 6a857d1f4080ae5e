/*
 * Long.compare keeps the sign right for any ping times; equal times compare as zero, so a stable
 * sort keeps their order.
 */
package com.valtavo.allconnect.service;

import com.valtavo.allconnect.bean.ServerBean;

import java.util.Comparator;

/**
 * Orders servers by ping time, fastest first.
 */
class ServerPingComparator implements Comparator<ServerBean> {

    ServerPingComparator(LoadDataService service) {
    }

    @Override
    public int compare(ServerBean a, ServerBean b) {
        return Long.compare(a.getPingTime(), b.getPingTime());
    }
}
