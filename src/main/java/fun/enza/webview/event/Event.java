/*
 * Formats an event for the web page as a quoted event name followed by its JSON payload.
 * Subclasses supply the payload through toJson, and toString adds the URL scheme parameter before
 * serializing through the instrumentation helper, giving text such as
 * "onEndPurchase",{"responseCode":0,...}.
 */
package fun.enza.webview.event;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

@Instrumented
public abstract class Event {
    private final String eventName;
    private final String urlSchemeParameter;

    public Event(String eventName, String urlSchemeParameter) {
        this.eventName = eventName;
        this.urlSchemeParameter = urlSchemeParameter;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();

        try {
            json.put("urlSchemeParameter", urlSchemeParameter);
        } catch (Exception e) {
            return null;
        }

        // An empty object gives the literal payload null, e.g. "onEndPurchase", null.
        if (json == null || json.length() == 0) {
            return String.format("\"%s\", null", eventName);
        }

        String jsonString = JSONObjectInstrumentation.toString(json);
        return String.format("\"%s\",%s", eventName, jsonString);
    }

    abstract protected JSONObject toJson();
}
