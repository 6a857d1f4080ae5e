package com.valtavo.allconnect.event;

/**
 * Posted when the VPN engine cannot open the device's tun.
 */
public class CannotOpenTunEvent {
}
