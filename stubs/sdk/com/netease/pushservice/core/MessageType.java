// Stand-in for the NetEase push client SDK (com.netease.pushservice.core.MessageType).
package com.netease.pushservice.core;

/**
 * Topics of the push service's messages. The system receiver turns the "topic" extra into one of
 * these with valueOf; reconnect2 heads the message the reconnect receiver hands to the service.
 */
public enum MessageType {
    cancel_bindack,
    broadcast,
    specify,
    attachment,
    reconnect2
}
