// Stand-in for the NetEase push client SDK (com.netease.pushservice.event.EventHandler).
package com.netease.pushservice.event;

/**
 * Receives the answer to a register, bind or cancel-bind request of {@code ServiceManager}.
 */
public interface EventHandler {

    void processEvent(Event event);
}
