// Stand-in for the NetEase push client SDK (com.netease.pushservice.event.Event).
package com.netease.pushservice.event;

/**
 * The answer handed to an {@link EventHandler}: which request it answers, whether it succeeded and,
 * if not, why.
 */
public class Event {

    private final EventType type;
    private final boolean success;
    private final String error;

    public Event(EventType type, boolean success, String error) {
        this.type = type;
        this.success = success;
        this.error = error;
    }

    public EventType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The failure reason, or null on success. */
    public String getError() {
        return error;
    }
}
