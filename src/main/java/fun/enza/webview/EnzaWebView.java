/*
 * A WebView that installs the app's own page and browser clients and enables JavaScript and DOM
 * storage with caching off. It also acts as a URL controller whose only working command is going
 * back, and it can push a back-key event to the page through JsBridge.
 */
package fun.enza.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fun.enza.webview.event.BackKeyEvent;
import fun.enza.webview.event.Event;
import fun.enza.webview.c.UrlController;
import fun.enza.webview.c.UrlRouter;

public class EnzaWebView extends WebView implements UrlController {
    protected WebViewClient viewClient;
    protected WebChromeClient chromeClient;
    private UrlRouter router;

    public EnzaWebView(Context context) {
        super(context);

        router = new UrlRouter();

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        viewClient = new EnzaWebViewClient(activity, router);
        chromeClient = new EnzaWebChromeClient(activity);

        setWebViewClient(viewClient);
        setWebChromeClient(chromeClient);

        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setDomStorageEnabled(true);
    }

    @Override
    public boolean invoke(String name, String value, String extra) {
        String fullName = "WebView_" + name;
        switch (fullName) {
            case "WebView_back":
                goBack();
                break;
        }
        return true;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return viewClient;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    public UrlRouter getRouter() {
        return router;
    }

    /**
     * No callbacks are passed, so if the page has not defined its handler, the event is dropped
     * with no report.
     */
    public void dispatchToPage(Activity activity) {
        Event event = new BackKeyEvent();
        JsBridge.dispatch(activity, this, event);
    }

    @Override
    public String getControllerName() {
        return "WebView";
    }
}
