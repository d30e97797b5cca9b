// Stand-in for New Relic's ApplicationStateMonitor (the agent is not served by any registry):
// counts started and stopped screens to know whether the app is in the foreground.
package com.newrelic.agent.android.background;

import java.util.concurrent.atomic.AtomicInteger;

public final class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private final AtomicInteger startedCount = new AtomicInteger();

    private ApplicationStateMonitor() {
    }

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted() {
        startedCount.incrementAndGet();
    }

    /**
     * Never drops below zero, so an unpaired stop cannot hide a later start.
     */
    public void activityStopped() {
        startedCount.updateAndGet(n -> n > 0 ? n - 1 : 0);
    }

    public boolean isInForeground() {
        return startedCount.get() > 0;
    }
}
