/*
 * Decides for each navigation whether to load an allowlisted URL itself, pass the URL to the
 * router, or let the WebView load it normally.
 */
package fun.enza.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fun.enza.webview.c.UrlRouter;

import java.util.Arrays;

public class EnzaWebViewClient extends WebViewClient {
    protected final Activity activity;
    protected final UrlRouter router;
    protected String[] allowedUrls;
    protected boolean urlAllowed;

    public EnzaWebViewClient(Activity activity, UrlRouter router) {
        super();
        this.activity = activity;
        this.router = router;
        this.allowedUrls = null;
        this.urlAllowed = false;
    }

    public void setAllowedUrls(String[] urls) {
        allowedUrls = urls;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getHost() + uri.getPath();

        if (allowedUrls != null && Arrays.asList(allowedUrls).contains(path)) {
            urlAllowed = true;
            view.loadUrl(url);
            return true;
        }

        if (router.handleUrl(url)) return true;

        return false;
    }
}
