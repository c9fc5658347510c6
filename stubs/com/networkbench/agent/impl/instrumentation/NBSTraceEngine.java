// Stand-in for the Tingyun APM agent (com.networkbench), which no registry serves: trace start
// calls in instrumented activities and fragments; no-ops.
package com.networkbench.agent.impl.instrumentation;

public final class NBSTraceEngine {
    private NBSTraceEngine() {
    }

    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
