/*
 * Routes Adjust commands from the web page to the Adjust SDK and answers each one it handles.
 * invoke adds the prefix "Adjust_" to the method name and picks a handler. Handlers that need
 * input split the comma-separated argument through parseParameters, then record a user id or track
 * an event. Each successful handler then calls dispatchResponse, which sends an event with
 * response code 0 back to the page through JsBridge. A command counts as handled only when its
 * handler returns true.
 */
package com.galnetra.famistamo;

import android.app.Activity;
import android.webkit.WebView;

import fun.enza.webview.JsBridge;

import java.util.HashMap;
import java.util.Map;

public class AdjustController implements fun.enza.webview.c.UrlController {
    private final Activity activity;
    private final WebView webView;

    public AdjustController(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final boolean invoke(String methodCallName, String argument, String urlSchemeParameter) {
        AdjustResult result = AdjustResult.Failed;
        // Unknown method names match no case, so the result stays Failed and invoke returns false
        // without sending any response.
        switch ("Adjust_" + methodCallName) {
            case "Adjust_setUserId":
                if (handleSetUserId(argument,  urlSchemeParameter)) {
                    result = AdjustResult.Success;
                }
                break;
            case "Adjust_endTutorial":
                if (handleEndTutorial(urlSchemeParameter)) {
                    result = AdjustResult.Success;
                }
                break;
            case "Adjust_completionPurchase":
                if(handleCompletionPurchase(argument,  urlSchemeParameter)) {
                    result = AdjustResult.Success;
                }
                break;
        }
        return result != AdjustResult.Failed;
    }

    /**
     * Keeps only the first comma-separated field, under a key chosen by id; for example "12345,x"
     * with "Adjust_setUserId" gives appUserId "12345". A null string leaves listParams null, so
     * the index throws and the catch returns null, which the handlers treat as failure.
     */
    private Map<String, String> parseParameters(String parametersString, String id) {
        try {
            Map<String, String> params = new HashMap<>();
            String[] listParams = (parametersString != null) ?
                    parametersString.split(",") : null;
            switch (id) {
                case "Adjust_setUserId":
                    params.put("appUserId", listParams[0]);
                    break;
                case "Adjust_completionPurchase":
                    params.put("price", listParams[0]);
                    break;
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    private Boolean handleSetUserId(String argument, String urlSchemeParameter) {
        Map<String, String> parameter = parseParameters(argument, "Adjust_setUserId");
        if (parameter == null) {
            return false;
        }
        com.adjust.sdk.Adjust.a("app_user_id", parameter.get("appUserId"));
        dispatchResponse(urlSchemeParameter, "onSetUserId");
        return true;
    }

    /**
     * Uses neither the argument nor any input check, so it always succeeds and responds.
     */
    private Boolean handleEndTutorial(String urlSchemeParameter) {
        com.adjust.sdk.AdjustEvent event = new com.adjust.sdk.AdjustEvent("qowo3b");
        com.adjust.sdk.Adjust.trackEvent(event);
        dispatchResponse(urlSchemeParameter, "onEndTutorial");
        return true;
    }

    private Boolean handleCompletionPurchase(String argument, String urlSchemeParameter) {
        Map<String, String> parameter = parseParameters(argument, "Adjust_completionPurchase");
        if (parameter == null) {
            return false;
        }
        com.adjust.sdk.AdjustEvent event = new com.adjust.sdk.AdjustEvent("nuuooc");
        // The argument is divided by one million before it becomes revenue in yen, so "120000000"
        // tracks 120.0.
        double price = Double.parseDouble(parameter.get("price")) / 1000000;
        event.setRevenue(price ,"JPY");
        com.adjust.sdk.Adjust.trackEvent(event);
        dispatchResponse(urlSchemeParameter, "onCompletionPurchase");
        return true;
    }

    private void dispatchResponse(String urlSchemeParameter, String eventName) {
        AdjustResponse res = new AdjustResponse(urlSchemeParameter, eventName, 0);
        Breadcrumbs.logMessage("Adjust", res.toString());
        JsBridge.dispatch(activity, webView, res);
    }

    @Override
    public String getControllerName() {
        return "Adjust";
    }

    private enum AdjustResult {
        Success,
        Failed
    }
}
