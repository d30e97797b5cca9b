package com.selbelix.engine.callbacks;

import com.selbelix.engine.BaseRootActivity;

/**
 * Activity host actions
 */
public interface ActivityHost {

    /** Check whether the host is ready. */
    boolean isReady();

    /** Get the root activity of the app. */
    BaseRootActivity getRootActivity();

    /** Configure the host with the specified flags. */
    void configure(boolean first, boolean second, boolean third);

    /** Set the active state. */
    void setActive(boolean active);

}
