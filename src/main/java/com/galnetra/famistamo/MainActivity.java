package com.galnetra.famistamo;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.AdjustAttribution;

import fun.enza.webview.EnzaWebView;
import fun.enza.webview.LifecycleBridge;
import fun.enza.webview.LifecycleBridge.LifecycleState;
import fun.enza.webview.SessionManager;
import fun.enza.webview.UserAgent;
import fun.enza.webview.c.UrlRouter;

/**
 * Shows the game page in an EnzaWebView and answers its native calls through the URL router.
 */
public class MainActivity extends Activity {
    /** The page calls native code by navigating to URLs of this scheme. */
    static final String URL_SCHEME = "famistamo";
    static final int APP_ID = 1;
    static final int REVISION = 1;
    /** The game page; its host holds "famistamo" followed by the user-token cookie's domain. */
    static final String GAME_URL = "https://famistamo.localhost/";
    /** Host and path of the pages the page may navigate to in the WebView. */
    static final String[] ALLOWED_URLS = { "famistamo.localhost/" };

    private EnzaWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new EnzaWebView(this);
        setContentView(webView);

        UrlRouter router = webView.getRouter();
        router.addScheme(URL_SCHEME);
        router.registerController(webView);
        router.registerController(new PaymentController(this, webView));
        router.registerController(new AdjustController(this, webView));
        router.registerController(new CacheController(this, webView));
        router.registerController(new SystemController(this, webView));
        webView.setWebViewClient(new CustomWebViewClient(this, router, ALLOWED_URLS));

        UserAgent.applyUserAgent(webView.getSettings(), Integer.toString(APP_ID), getString(R.string.app_version), REVISION);
        LifecycleBridge.setWebView(webView);
        ((GlobalApplication) getApplication()).setAttributionListener(new GlobalApplication.AttributionListener() {
            @Override
            public void onAttribution(AdjustAttribution attribution) {
                SessionManager.saveAdInfo(MainActivity.this, attribution.adid, attribution.trackerName);
                signInAndLoad();
            }

            @Override
            public void onTimeout() {
                signInAndLoad();
            }
        });
        LifecycleBridge.dispatchLifecycle(this, LifecycleState.CREATE);
    }

    // Blocks until the sign-in ends; a failed one leaves the page to show its own error.
    private void signInAndLoad() {
        new SessionManager(this).authenticate(new SessionManager.AuthCallback() {
            @Override
            public void onError(Exception e) {
                Breadcrumbs.recordBreadcrumb("sign-in failed: " + e);
            }
        }, GAME_URL, APP_ID);
        webView.loadUrl(GAME_URL);
    }

    /** Whether an allowed page that finished loading at url is reloaded once. */
    public boolean shouldReload(String url) {
        return GAME_URL.equals(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleBridge.dispatchLifecycle(this, LifecycleState.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleBridge.dispatchLifecycle(this, LifecycleState.RESUMED);
    }

    @Override
    protected void onPause() {
        LifecycleBridge.dispatchLifecycle(this, LifecycleState.SUSPENDED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LifecycleBridge.dispatchLifecycle(this, LifecycleState.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LifecycleBridge.dispatchLifecycle(this, LifecycleState.DESTROY);
        super.onDestroy();
    }

    /** The device's back key goes to the page, which may call WebView/back. */
    @Override
    public void onBackPressed() {
        webView.dispatchToPage(this);
    }
}
