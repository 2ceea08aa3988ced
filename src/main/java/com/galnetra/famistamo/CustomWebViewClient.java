/*
 * WebView client that adds a JumpTo route on top of the enza client and leaves every other URL to
 * the base class. A JumpTo URL either opens its argument parameter in another app through an
 * intent, or loads its raw query in this WebView when that query is an http or https address. The
 * inherited urlAllowed flag is cleared at the start of each override call. When the flag is true
 * at page finish and MainActivity.shouldReload accepts the URL, the page reloads once.
 */
package com.galnetra.famistamo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import fun.enza.webview.EnzaWebViewClient;
import fun.enza.webview.c.UrlRouter;

public class CustomWebViewClient extends EnzaWebViewClient {
    public CustomWebViewClient(Activity activity, UrlRouter router, String[] allowedUrls) {
        super(activity, router);
        super.setAllowedUrls(allowedUrls);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        urlAllowed = false;

        Uri uri = Uri.parse(url);
        logUri(uri);
        // An opaque URL, such as a mail link, has no path.
        String[] paths = uri.getPath() == null ? new String[0] : uri.getPath().split("/");

        // A path of "/JumpTo" splits into "" and "JumpTo", so the route name sits at index 1.
        if ((paths.length > 1) && paths[1].equals("JumpTo")) {
            String urlParameter = uri.getQueryParameter("argument");
            if (urlParameter != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlParameter));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared and the BROWSABLE category added, the system
                // resolves the intent by its URI to a browsable activity rather than to any fixed
                // target.
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens this URL, so the page stays as it is.
                }
            } else {
                String target = uri.getQuery();
                if (isWebUrl(target)) {
                    view.loadUrl(target);
                }
            }
            // Returning true stops the WebView from loading the JumpTo URL itself, whether or not
            // anything was opened.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private static boolean isWebUrl(String target) {
        if (target == null) {
            return false;
        }
        String scheme = Uri.parse(target).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        request.isForMainFrame();
    }

    private void logUri(Uri uri) {
        Breadcrumbs.logMessage("BilobaWebViewClient", "URI :" + uri.toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }

    /**
     *  Reloads the page once when a flagged load finishes on a URL the main activity accepts.
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (urlAllowed && ((MainActivity)activity).shouldReload(url)) {
            Breadcrumbs.logMessage("BilobaWebViewClient", "onPageFinished reload");
            view.reload();
            // Clearing the flag keeps the reload's own page finish from reloading again.
            urlAllowed = false;
        }
    }

}
