// Stand-in for New Relic's HttpInstrumentation (the agent is not served by any registry): hands
// the connection on unchanged.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public final class HttpInstrumentation {

    private HttpInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
