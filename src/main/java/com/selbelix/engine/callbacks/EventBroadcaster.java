package com.selbelix.engine.callbacks;

/** Provider interface for event broadcaster. */
public interface EventBroadcaster {

    /** Broadcast an event with the specified name and sender. */
    void broadcast(String name, Object data, Object sender);

}
