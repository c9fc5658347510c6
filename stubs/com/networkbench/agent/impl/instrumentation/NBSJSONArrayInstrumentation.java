// Stand-in for the Tingyun APM agent (com.networkbench), which no registry serves: org.json
// wrapper; hands on to new JSONArray(String).
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public final class NBSJSONArrayInstrumentation {
    private NBSJSONArrayInstrumentation() {
    }

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
