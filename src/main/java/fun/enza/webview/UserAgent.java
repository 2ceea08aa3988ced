/*
 * Builds the app's user agent token and can append it to a WebView's existing user agent.
 */
package fun.enza.webview;

import android.webkit.WebSettings;

public final class UserAgent {
    /**
     * An appId of 12, version 1.0 and revision 1 give ENZA_NATIVE_12_Android 1.0/(1).
     */
    public static String buildUserAgent(String appId, String version, int revision) {
        return String.format("%s%s_%s %s/(%s)", "ENZA_NATIVE_", appId, "Android", version, revision);
    }

    public static void applyUserAgent(WebSettings s, String appId, String version, int revision) {
        String currentUA = s.getUserAgentString();
        s.setUserAgentString(String.format("%s %s", currentUA, buildUserAgent(appId, version, revision)));
    }
}
