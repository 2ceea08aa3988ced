/*
 * Checks what the page sees from MainActivity: the user agent, when the game page first loads,
 * lifecycle codes, back handling, and replies from the Adjust, Cache and System controllers. It
 * also checks which URLs the client takes over and which it leaves to the WebView.
 */
package com.galnetra.famistamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppHarness {
    private static final String PAGE = "script: window.onEZNativeData(";

    @Test
    public void startAppliesTheUserAgentAndLoadsTheGamePageAfterTheAttributionWait() {
        // The suffix is built from APP_ID 1, the app_version string and REVISION 1.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" ENZA_NATIVE_1_Android 1.0.0/(1)"));
        // Nothing loads yet, because signInAndLoad runs only from the attribution callback or from
        // the timeout.
        assertFalse(PageWebView.events.contains("load: " + MainActivity.GAME_URL));

        passAttributionWait();

        assertTrue(PageWebView.events.contains("load: " + MainActivity.GAME_URL));
    }

    @Test
    public void lifecycleEventsReachThePageInOrder() {
        // setup() already ran create, start and resume, so six lifecycle codes are expected in
        // all.
        controller.pause().stop().destroy();

        List<String> codes = new ArrayList<>();
        for (String event : PageWebView.events) {
            if (event.startsWith(PAGE + "'onApplicationLifeCycle', ")) {
                // Keeps the text between the last space and the final character, for example "6"
                // from an event that ends in " 6)".
                codes.add(event.substring(event.lastIndexOf(' ') + 1, event.length() - 1));
            }
        }
        assertEquals(List.of("1", "3", "6", "5", "4", "2"), codes);
    }

    @Test
    public void webViewBackGoesBackAndTheBackKeyGoesToThePage() {
        passAttributionWait();
        // JumpTo with a bare web URL loads it, so the history holds GAME_URL and then the event
        // page. Going back lands on GAME_URL.
        navigate("famistamo://System/JumpTo?https://famistamo.localhost/event");
        assertTrue(navigate("famistamo://WebView/back"));
        assertEquals(1, ((ShadowWebView) shadowOf(webView)).getGoBackInvocations());
        assertEquals(MainActivity.GAME_URL, webView.getUrl());

        activity.onBackPressed();
        // The back key does not navigate the WebView; it only sends onBackKeyPressed to the page.
        assertEquals(PAGE + "'onBackKeyPressed')", PageWebView.events.get(PageWebView.events.size() - 1));
    }

    @Test
    public void adjustActionsTellTheServiceAndReply() {
        assertTrue(navigate("famistamo://Adjust/setUserId?argument=player7"));
        assertEquals("player7", Adjust.sessionParameters.get("app_user_id"));
        // The reply echoes the whole query as urlSchemeParameter.
        assertEquals(PAGE + "\"onSetUserId\",{\"responseCode\":0,\"urlSchemeParameter\":\"argument=player7\"})", pageGot("onSetUserId"));

        assertTrue(navigate("famistamo://Adjust/endTutorial"));
        assertEquals("qowo3b", Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).eventToken);
        assertEquals(PAGE + "\"onEndTutorial\",{\"responseCode\":0})", pageGot("onEndTutorial"));

        assertTrue(navigate("famistamo://Adjust/completionPurchase?argument=120000000"));
        AdjustEvent purchase = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("nuuooc", purchase.eventToken);
        // The argument 120000000 becomes revenue 120.0, that is 120000000 / 1000000, in JPY.
        assertEquals(120.0, purchase.revenue, 0.0);
        assertEquals("JPY", purchase.currency);
        assertTrue(pageGot("onCompletionPurchase").contains("\"responseCode\":0"));
    }

    @Test
    public void adjustSetUserIdWithoutArgumentIsNotHandled() {
        // Without this clear, a reply left by the harness start could satisfy the check below.
        PageWebView.events.clear();
        assertFalse(navigate("famistamo://Adjust/setUserId"));
        assertNull(pageGot("onSetUserId"));
    }

    @Test
    public void cacheClearClearsTheWebViewCache() {
        assertTrue(navigate("famistamo://Cache/clear?argument=all"));
        assertTrue(((ShadowWebView) shadowOf(webView)).wasClearCacheCalled());
        assertEquals(PAGE + "\"onCacheClear\",{\"responseCode\":0,\"urlSchemeParameter\":\"argument=all\"})", pageGot("onCacheClear"));
    }

    @Test
    public void systemGetParameterAnswersWithTheAppVersionAndDeviceModel() {
        assertTrue(navigate("famistamo://System/GetParameter"));
        String version = activity.getString(R.string.app_version);
        assertEquals(PAGE + "\"onSystemParameter\",{\"responseCode\":0,\"appVersion\":\"" + version + "\",\"deviceModel\":\"" + Build.MODEL + "\"})",
                pageGot("onSystemParameter"));
    }

    @Test
    public void unknownSchemesControllersAndMissingActionsAreNotHandled() {
        // The cases in turn are: a scheme that is not registered, a controller that is not
        // registered, a missing action, an empty action, an opaque URI with no "//", and a non-app
        // scheme.
        assertFalse(navigate("other://System/GetParameter"));
        assertFalse(navigate("famistamo://Nobody/GetParameter"));
        assertFalse(navigate("famistamo://System"));
        assertFalse(navigate("famistamo://System/"));
        assertFalse(navigate("famistamo:System"));
        assertFalse(navigate("mailto:someone@example.org"));
        assertNull(pageGot("onSystemParameter"));
    }

    @Test
    public void jumpToOpensTheBrowserForAnArgumentAndLoadsAWebQuery() {
        // An "argument=" query opens the external browser rather than the WebView.
        assertTrue(navigate("famistamo://System/JumpTo?argument=https://example.org/news"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(navigate("famistamo://System/JumpTo?https://famistamo.localhost/event"));
        assertTrue(PageWebView.events.contains("load: https://famistamo.localhost/event"));

        // A bare query that is not a web URL is taken over, yet nothing loads and no activity
        // starts.
        assertTrue(navigate("famistamo://System/JumpTo?mailto:someone@example.org"));
        assertFalse(PageWebView.events.contains("load: mailto:someone@example.org"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With activity checking on, Robolectric throws when no activity resolves an intent. The
        // navigation below still returns true and starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(navigate("famistamo://System/JumpTo?argument=unknown:thing"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAllowedPageIsLoadedAndReloadedOnceWhenItFinishes() {
        PageWebView.events.clear();
        assertTrue(navigate(MainActivity.GAME_URL));
        // The allowed GAME_URL finishes loading and shouldReload(GAME_URL) is true, so it reloads
        // exactly once.
        assertEquals(List.of("load: " + MainActivity.GAME_URL, "reload"), PageWebView.events);

        PageWebView.events.clear();
        // A URL outside ALLOWED_URLS is left to the WebView, and the app loads nothing itself.
        assertFalse(navigate("https://other.example/"));
        assertTrue(PageWebView.events.isEmpty());
    }
}
