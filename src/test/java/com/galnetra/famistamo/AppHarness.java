/*
 * Sets up each test with the same steps. It clears the recorded page events, then starts the token
 * server or reuses the one already running, and clears its request log. It then takes MainActivity
 * through create, start and resume. Subclasses advance the main looper, hand URLs to the WebView
 * client as the page would, and search the recorded events.
 */
package com.galnetra.famistamo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Launches MainActivity as Android does, with the page's and the sign-in's stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public abstract class AppHarness {
    protected TokenServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;

    @Before
    public void launch() throws Exception {
        // The event list is static, so without this, events from earlier tests would still be
        // found.
        PageWebView.events.clear();
        server = TokenServer.start(RuntimeEnvironment.getApplication());
        // TokenServer.start returns the one server kept for the process, so requests from earlier
        // tests have to be dropped here.
        server.requests.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // MainActivity passes its WebView to setContentView, so the WebView is the first child of
        // the content view.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected void passAttributionWait() {
        // Runs the main-looper tasks that fall due within 10 s, which covers the attribution
        // timeout that leads to signInAndLoad.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The page navigates to url; returns whether the app took it over. */
    protected boolean navigate(String url) {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Lets the work that the client posts to the main looper, such as replies to the page, run
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
        return handled;
    }

    /** The last event named name that reached the page, or null. */
    protected String pageGot(String name) {
        String found = null;
        for (String event : PageWebView.events) {
            // Only names quoted with double quotes match, so 'onApplicationLifeCycle', which is
            // sent in single quotes, is never found here.
            if (event.startsWith("script: window.onEZNativeData(\"" + name + "\"")) {
                // Keeps scanning and overwrites each time, so the last matching event wins.
                found = event;
            }
        }
        return found;
    }
}
