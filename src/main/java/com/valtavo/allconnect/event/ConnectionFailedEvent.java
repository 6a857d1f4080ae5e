package com.valtavo.allconnect.event;

/**
 * Posted when every attempt of a connection has failed.
 */
public class ConnectionFailedEvent {
}
