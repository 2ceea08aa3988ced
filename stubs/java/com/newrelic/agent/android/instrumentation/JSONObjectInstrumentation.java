// Stand-in for the New Relic agent's JSON wrappers: the plain org.json work, unmeasured.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectInstrumentation {
    public static String toString(JSONObject json) {
        return json.toString();
    }

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
