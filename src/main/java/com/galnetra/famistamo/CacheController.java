/*
 * Handles the "Cache" commands from the web page; the only one, "clear", empties the WebView cache
 * and answers with an onCacheClear event through JsBridge. Any other method name sends nothing and
 * makes invoke return false.
 */
package com.galnetra.famistamo;

import android.app.Activity;
import android.webkit.WebView;

import fun.enza.webview.JsBridge;

public class CacheController implements fun.enza.webview.c.UrlController {
    private final Activity activity;
    private final WebView webView;

    public CacheController(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final boolean invoke(String methodCallName, String argument, String urlSchemeParameter) {
        CacheResult result = CacheResult.Failed;
        int err = -1;
        switch ("Cache_" + methodCallName) {
            case "Cache_clear":
                // clearWebViewCache always returns 0, so the -1 set above never reaches the
                // response.
                err = clearWebViewCache(webView);
                result = CacheResult.Success;
                Breadcrumbs.logMessage("BilobaCacheManager", "[BilobaPaymentManager]: erase cache");
                final CacheClearResponse cacheResponse = new CacheClearResponse(urlSchemeParameter, err);
                Breadcrumbs.logMessage("BilobaCacheManager", cacheResponse.toString());
                JsBridge.dispatch(activity, webView, cacheResponse);
                break;
        }
        return result != CacheResult.Failed;
    }

    /**
     * Passing false to clearCache clears the in-memory cache but leaves disk files; a null view is
     * skipped and still reports 0.
     */
    private int clearWebViewCache(WebView webview) {
        if (webview != null) {
           webview.clearCache(false);
        }
        return 0;
    }

    @Override
    public String getControllerName() {
        return "Cache";
    }

    private enum CacheResult {
        Success,
        Failed
    }
}
