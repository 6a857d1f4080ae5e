package com.valtavo.allconnect.event;

/**
 * Posted when a round of server pings has finished.
 */
public class PingFinishedEvent {
}
