/*
 * Event named onSystemParameter whose JSON holds the response code, app version and device model;
 * any exception while building it makes toJson return null. A null version or model is left out of
 * the JSON, since JSONObject.put removes the key for a null value.
 */
package com.galnetra.famistamo;

import org.json.JSONObject;

public class SystemParameterResponse extends fun.enza.webview.event.Event {
    private final String appVersion;
    private final String deviceModel;
    private final int responseCode;

    public SystemParameterResponse(String urlSchemeParameter, int responseCode, String appVersion, String deviceModel) {
        super("onSystemParameter", urlSchemeParameter);
        this.responseCode = responseCode;
        this.appVersion = appVersion;
        this.deviceModel = deviceModel;
    }

    @Override
    protected JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("responseCode", responseCode);
            json.put("appVersion", appVersion);
            json.put("deviceModel", deviceModel);
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
