// Stand-in for the NetEase push client SDK (com.netease.pushservice.event.Event).
package com.netease.pushservice.event;

/**
 * The answer handed to an {@link EventHandler}: which request it answers, whether it succeeded and,
 * if not, why. With no push server there is nothing to refuse a request, so every answer is a
 * success.
 */
public class Event {

    private final EventType type;

    public Event(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public boolean isSuccess() {
        return true;
    }

    /** The failure reason, or null on success. */
    public String getError() {
        return null;
    }
}
