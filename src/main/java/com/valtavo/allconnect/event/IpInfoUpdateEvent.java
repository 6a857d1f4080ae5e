package com.valtavo.allconnect.event;

/**
 * Posted when new IP info has been stored.
 */
public class IpInfoUpdateEvent {
}
