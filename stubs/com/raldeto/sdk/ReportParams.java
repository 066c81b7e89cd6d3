// Stand-in for the U8 framework's tracked event.
package com.raldeto.sdk;

public class ReportParams {
    private final String eventName;

    public ReportParams(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
