package com.valtavo.allconnect.service;

/**
 * Orders VIP servers by ping time, fastest first.
 */
class VipServerPingComparator extends ServerPingComparator {

    /**
     * Same order as ServerPingComparator; nothing is added to it.
     */
    VipServerPingComparator(LoadDataService service) {
        super(service);
    }
}
