/*
 * Reports an application lifecycle state as the single-quoted event name followed by the state's
 * code, overriding toString so the base JSON formatting is bypassed.
 */
package fun.enza.webview.event;

import fun.enza.webview.LifecycleBridge;

import org.json.JSONObject;

public class LifecycleEvent extends Event {
    /**
     * The UNKNOWN default is replaced by the constructor argument.
     */
    private LifecycleBridge.LifecycleState state = LifecycleBridge.LifecycleState.UNKNOWN;

    public LifecycleEvent(LifecycleBridge.LifecycleState state) {
        super("onApplicationLifeCycle", "");
        this.state = state;
    }

    @Override
    public String toString() {
        return "'onApplicationLifeCycle', " + state.code;
    }

    @Override
    protected JSONObject toJson() {
        return null;
    }
}
