// Stand-in for the game page, which the game's server serves and is not here: a Robolectric shadow of
// the WebView whose page defines window.onEZNativeData. It answers JsBridge's check with "true",
// finishes each load that the app starts, keeps the history, and records what the app does to the page.
package com.galnetra.famistamo;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import fun.enza.webview.JsBridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    /** What reached the page, in order: "script: …", "load: …", "back to: …" and "reload". */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (script.equals(JsBridge.getCheckScript())) {
            callback.onReceiveValue("true");
        } else {
            events.add("script: " + script);
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        events.add("load: " + url);
        // The load finishes on the main looper (the client's onPageStarted and onPageFinished) and
        // enters the history that goBack walks.
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
        pushEntryToHistory(url);
    }

    @Implementation
    @Override
    protected void goBack() {
        if (canGoBack()) {
            super.goBack();
            events.add("back to: " + getUrl());
        }
    }

    @Implementation
    @Override
    protected void reload() {
        events.add("reload");
        super.reload();
    }
}
