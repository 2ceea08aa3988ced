/*
 * Event sent back to the page after an Adjust command; its JSON body holds only the response code,
 * while the event name and the scheme parameter go to the Event base, in that order.
 */
package com.galnetra.famistamo;

import org.json.JSONObject;

public class AdjustResponse extends fun.enza.webview.event.Event {
    private final int responseCode;

    public AdjustResponse(String urlSchemeParameter, String eventName, int responseCode) {
        super(eventName, urlSchemeParameter);
        this.responseCode = responseCode;

    }

    @Override
    protected JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("responseCode", responseCode);
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
