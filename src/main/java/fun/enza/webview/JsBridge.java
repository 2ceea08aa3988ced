/*
 * Delivers native events to the page by calling its window.onEZNativeData function through
 * evaluateJavascript. dispatchWhenReady first evaluates a typeof check and calls evaluate only
 * when the check returns true; otherwise it reports to the error callback. All WebView calls
 * happen inside runOnUiThread.
 */
package fun.enza.webview;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import fun.enza.webview.event.Event;

public class JsBridge {

    public static String getCheckScript() {
        return String.format("typeof %s === 'function'", "window.onEZNativeData");
    }

    public static String buildCallScript(String data) {
        return String.format("%s(%s)", "window.onEZNativeData", data);
    }

    public static void dispatch(Activity activity, WebView webView, Event event) {
        dispatchWhenReady(activity, webView, event, null, null);
    }

    // Sends the event only once the page has defined its native data handler
    public static void dispatchWhenReady(final Activity activity, final WebView webView, final Event event, final ValueCallback<String> callback, final ErrorCallback errorCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript returns the result as JSON text, so a true boolean arrives as
                // the string true, and any other result fails the check.
                webView.evaluateJavascript(getCheckScript(), new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object s) {
                        handleResult((String) s);
                    }

                    public void handleResult(String s) {
                        if (s.equals("true")) {
                            evaluate(activity, webView, event.toString(), callback);
                        } else {
                            if (errorCallback != null) {
                                errorCallback.onError(String.format("Undefined %s or JavaScript Error", "window.onEZNativeData"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The script is placed raw between the parentheses, so it must be a JavaScript expression:
     * data {"a":1} gives window.onEZNativeData({"a":1}). A null callback discards the result.
     */
    public static void evaluate(Activity activity, final WebView webview, final String script, final ValueCallback<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.evaluateJavascript(buildCallScript(script), callback);
            }
        });
    }
}
