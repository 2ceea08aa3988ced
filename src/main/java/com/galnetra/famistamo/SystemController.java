/*
 * Answers the page's "System" commands. The only one, "GetParameter", sends an onSystemParameter
 * event with response code 0, the device model from Build.MODEL and the app_version string
 * resource. Other method names send nothing and make invoke return false.
 */
package com.galnetra.famistamo;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import fun.enza.webview.JsBridge;

public class SystemController implements fun.enza.webview.c.UrlController {
    private final Activity activity;
    private final WebView webView;

    public SystemController(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final boolean invoke(String methodCallName, String argument, String urlSchemeParameter) {
        SystemResult result = SystemResult.Failed;
        switch ("System_" + methodCallName) {
            case "System_GetParameter":
                result = SystemResult.Success;
                Breadcrumbs.logMessage("BilobaSystemParameterManager", "[BilobaSystemParameterManager]: get parameter");
                String deviceModel = Build.MODEL;
                // The activity is needed here for its resources as well as for JsBridge.dispatch.
                String appVersion = activity.getResources().getString(R.string.app_version);
                final SystemParameterResponse systemParameterResponse = new SystemParameterResponse(urlSchemeParameter, 0, appVersion, deviceModel);
                // toString is built only for logMessage, which is empty, so the dispatch below is
                // what reaches the page.
                Breadcrumbs.logMessage("BilobaSystemParameterManager", systemParameterResponse.toString());
                JsBridge.dispatch(activity, webView, systemParameterResponse);
                break;
        }
        return result != SystemResult.Failed;
    }

    @Override
    public String getControllerName() {
        return "System";
    }

    private enum SystemResult {
        Success,
        Failed
    }
}
