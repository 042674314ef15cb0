// Stand-in for the NetEase push client SDK (com.netease.pushservice.event.EventType).
package com.netease.pushservice.event;

/**
 * The request an {@link Event} answers.
 */
public enum EventType {
    register,
    bind,
    cancel_bind
}
