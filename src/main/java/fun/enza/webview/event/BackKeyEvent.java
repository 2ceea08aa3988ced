/*
 * Represents a back-key press, whose toString returns only the single-quoted event name with no
 * payload.
 */
package fun.enza.webview.event;

import org.json.JSONObject;

public class BackKeyEvent extends Event {
    public BackKeyEvent() {
        super("onBackKeyPressed", "");
    }

    @Override
    protected JSONObject toJson() {
        return null;
    }

    @Override
    public String toString() {
        return "'onBackKeyPressed'";
    }
}
