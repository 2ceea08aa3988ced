/*
 * Carries a purchase outcome to the web page: toJson puts the response code, the store's JSON
 * response and the game server reply under fixed keys, and the base class toString adds the event
 * name and URL scheme parameter.
 */
package fun.enza.webview.event;

import org.json.JSONObject;

public class EndPurchaseEvent extends Event {
    private final int responseCode;
    private final JSONObject androidStoreResponse;
    private final String gameServerResponse;

    public EndPurchaseEvent(int responseCode, JSONObject androidStoreResponse, String gameServerResponse, String urlSchemeParameter) {
        super("onEndPurchase", urlSchemeParameter);
        this.responseCode = responseCode;
        this.androidStoreResponse = androidStoreResponse;
        this.gameServerResponse = gameServerResponse;
    }

    @Override
    protected JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("responseCode", responseCode);
            json.put("androidStoreResponse", androidStoreResponse);
            json.put("gameServerResponse", gameServerResponse);
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
