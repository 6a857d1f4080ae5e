package com.valtavo.allconnect.event;

import com.valtavo.allconnect.service.AllStateService;

/**
 * Posted on every change of the VPN state.
 */
public class ConnectionEvent {

    /**
     * Final, so the state cannot change after posting.
     */
    public final AllStateService.ConnectState state;

    public ConnectionEvent(AllStateService.ConnectState state) {
        this.state = state;
    }
}
