// Stand-in for the Valtavo ad SDK's FinishAllActivityEvent (com.valtavo.ads.event).
package com.valtavo.ads.event;

/**
 * EventBus event: every open screen should close.
 */
public class FinishAllActivityEvent {
}
