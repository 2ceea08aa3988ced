/*
 * Event named onCacheClear that carries one response code in its JSON body; if building the JSON
 * throws, toJson returns null.
 */
package com.galnetra.famistamo;

import org.json.JSONObject;

public class CacheClearResponse extends fun.enza.webview.event.Event {
    private final int responseCode;

    public CacheClearResponse(String urlSchemeParameter, int responseCode) {
        super("onCacheClear", urlSchemeParameter);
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
