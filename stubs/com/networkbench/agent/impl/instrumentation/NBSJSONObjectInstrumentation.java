// Stand-in for the Tingyun APM agent (com.networkbench), which no registry serves: org.json
// wrapper; hands on to JSONObject.toString().
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

public final class NBSJSONObjectInstrumentation {
    private NBSJSONObjectInstrumentation() {
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
