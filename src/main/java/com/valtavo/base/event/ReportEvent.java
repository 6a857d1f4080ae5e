package com.valtavo.base.event;

/**
 * EventBus event asking the home screen to report a named event.
 */
public class ReportEvent {

    private final String eventName;

    /**
     * The name is stored as given; null is not rejected.
     */
    public ReportEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
