// Stand-in for New Relic's TraceFieldInterface (the agent is not served by any registry): a
// marker interface; the classes implementing it declare no trace members.
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
