// Stand-in for the Tingyun APM agent (com.networkbench), which no registry serves: the type of the
// _nbs_trace field instrumented classes carry. Holds nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
