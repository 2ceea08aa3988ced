// The start: runs the app in its host, Robolectric, with the game page's stand-in (PageWebView) and the
// sign-in stand-in (TokenServer). It launches the app as Android does, lets GlobalApplication's 10 s
// attribution wait pass, then reads the page's actions from standard input, a line at a time: a URL is
// what the page navigates to; "back" is the device's back key. It prints what reaches the page.
package com.galnetra.famistamo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class PageStandIn {
    private int printed = 0;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PageStandIn.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        TokenServer.start(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        printPage();
        System.out.println("cookie: " + CookieManager.getInstance().getCookie(MainActivity.GAME_URL));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("back")) {
                activity.onBackPressed();
            } else if (!line.isEmpty() && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, line)) {
                System.out.println("not handled: the WebView loads " + line);
            }
            shadowOf(Looper.getMainLooper()).idle();
            printPage();
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("start activity: " + intent.getAction() + " " + intent.getData());
            }
        }
        controller.pause().stop().destroy();
        printPage();
    }

    private void printPage() {
        for (; printed < PageWebView.events.size(); printed++) {
            System.out.println(PageWebView.events.get(printed));
        }
    }
}
