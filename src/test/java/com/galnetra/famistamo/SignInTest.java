/*
 * Checks the sign-in that MainActivity starts. The app token is requested first and the user token
 * second. Both tokens are stored in the "enza_app_fun.enza.webview" preferences, and the user
 * token is set as a cookie. A stored app token is reused, and a refused sign-in still loads the
 * page.
 */
package com.galnetra.famistamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.newrelic.agent.android.NewRelic;

import fun.enza.webview.SessionManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class SignInTest extends AppHarness {
    private SharedPreferences session() {
        return activity.getSharedPreferences("enza_app_fun.enza.webview", Context.MODE_PRIVATE);
    }

    private List<String> paths() {
        return server.requests.stream().map(TokenServer.Request::path).collect(Collectors.toList());
    }

    @Test
    public void startSignsInStoresTheTokensAndSetsTheCookie() throws Exception {
        passAttributionWait();

        String userToken = session().getString("USER_TOKEN", "");
        // 36 is the length of the UUID strings that TokenServer issues.
        assertEquals(36, userToken.length());
        assertEquals(36, session().getString("APP_TOKEN", "").length());
        assertEquals("_enza_app_user_token=" + userToken, CookieManager.getInstance().getCookie(MainActivity.GAME_URL));
        // The app token must come first, because the user_token call sends it as native_app_token.
        assertEquals(List.of("/native_apps/app_token", "/native_apps/user_token"), paths());
        TokenServer.Request appTokenRequest = server.requests.get(0);
        assertEquals("1", appTokenRequest.body().getString("app_id"));
        assertEquals("ENZA_NATIVE_1_Android 1.0/(1)", appTokenRequest.userAgent());
        assertTrue(PageWebView.events.contains("load: " + MainActivity.GAME_URL));
    }

    @Test
    public void anAttributionReachesTheAppTokenRequest() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = "adid-7";
        attribution.trackerName = "Organic";
        // Calling the registered listener runs onAttribution without the 10 s wait. It saves the
        // adid and tracker, which the app_token request then carries.
        Adjust.config.onAttributionChangedListener.onAttributionChanged(attribution);

        assertEquals("adid-7", server.requests.get(0).body().getString("adid"));
        assertEquals("Organic", server.requests.get(0).body().getString("tracker_name"));
        assertTrue(PageWebView.events.contains("load: " + MainActivity.GAME_URL));
    }

    @Test
    public void aSecondSignInReusesTheStoredAppToken() throws Exception {
        passAttributionWait();
        String appToken = session().getString("APP_TOKEN", "");
        server.requests.clear();

        // The callback throws, so any sign-in error fails the test. authenticate returns only
        // after the sign-in ends, so the requests can be checked right away.
        new SessionManager(activity).authenticate(e -> { throw new AssertionError(e); }, MainActivity.GAME_URL, MainActivity.APP_ID);

        assertEquals(List.of("/native_apps/user_token"), paths());
        assertEquals(appToken, server.requests.get(0).body().getString("native_app_token"));
    }

    @Test
    public void aRefusedSignInLeavesABreadcrumbAndStillLoadsThePage() {
        // A stored token that the server never issued skips the app_token call and gets 401 from
        // user_token.
        session().edit().putString("APP_TOKEN", "not-issued").commit();
        // Records the current size so that only breadcrumbs added by this sign-in are searched.
        int breadcrumbs = NewRelic.breadcrumbs.size();

        passAttributionWait();

        assertEquals(List.of("/native_apps/user_token"), paths());
        assertEquals("", session().getString("USER_TOKEN", ""));
        // The text comes from MainActivity's onError, "sign-in failed: " followed by the
        // exception.
        assertTrue(NewRelic.breadcrumbs.subList(breadcrumbs, NewRelic.breadcrumbs.size()).stream()
                .anyMatch(b -> b.startsWith("sign-in failed: java.io.IOException: Server returned HTTP response code: 401")));
        assertTrue(PageWebView.events.contains("load: " + MainActivity.GAME_URL));
    }
}
