/*
 * Stores the app token, user token and ad info in private SharedPreferences and signs the WebView
 * session in. authenticate fetches an app token if none is stored, trades it for a user token, and
 * then writes that token as a cookie. Both requests run through ApiClient on a worker thread that
 * authenticate joins.
 */
package fun.enza.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.HashMap;

public final class SessionManager {
    public interface AuthCallback {
        void onError(Exception e);
    }

    private static Context appContext;
    private SharedPreferences prefs;

    /**
     * The file name is fixed, so every instance, including the ones saveAdInfo creates, shares the
     * same stored values.
     */
    public SessionManager(Context context) {
        String name = String.format("enza_app_%s", "fun.enza.webview");
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        this.appContext = context;
    }

    /**
     * Reports failure only through callback.onError and has no success call; success shows as a
     * stored user token and cookie.
     */
    public void authenticate(final AuthCallback callback, final String url, final int appId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getAppToken().isEmpty()) {
                        String version = appContext.getResources().getString(AppResources.StringResources.enza_platform_sdk_api_version);
                        ApiRequest requestApp = ApiRequest.create(version, "AppToken");

                        HashMap params = new HashMap();
                        params.put("app_id", String.valueOf(appId));
                        params.put("adid", getAdid());
                        params.put("tracker_name", getTrackerName());

                        params = requestApp.buildParams(params);

                        ApiClient.sendRequest(appContext, requestApp, params, new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(HashMap response) {
                                // A missing or mistyped appToken throws here, inside ApiClient's
                                // try, and comes back through onError below.
                                String[] values = (String[]) response.get("appToken");
                                // apply updates the in-memory values at once, so getAppToken
                                // already sees this token after sendRequest returns.
                                putPref("APP_TOKEN", values[0]);
                            }

                            @Override
                            public void onError(Exception e) {
                                callback.onError(e);
                            }
                        }, appId);
                        // A failed request has reached onError already; no user token without it.
                        if (getAppToken().isEmpty()) {
                            return;
                        }
                    }

                    String version = appContext.getResources().getString(AppResources.StringResources.enza_platform_sdk_api_version);
                    ApiRequest requestUser = ApiRequest.create(version, "UserToken");

                    HashMap params = new HashMap();
                    params.put("native_app_token", getAppToken());

                    params = requestUser.buildParams(params);

                    ApiClient.sendRequest(appContext, requestUser, params, new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(HashMap response) {
                            String[] values = (String[]) response.get("userToken");
                            putPref("USER_TOKEN", values[0]);

                            syncCookie(url);
                        }

                        @Override
                        public void onError(Exception e) {
                            callback.onError(e);
                        }
                    }, appId);
                } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                    callback.onError(e);
                }
            }
        });

        thread.start();

        try {
            // join makes authenticate return only after both requests and their callbacks have
            // run. An interrupt while waiting goes to onError, and the thread keeps running.
            thread.join();
        } catch (InterruptedException e) {
            callback.onError(e);
        }
    }

    public String getAppToken() {
        return prefs.getString("APP_TOKEN", "");
    }

    public String getUserToken() {
        return prefs.getString("USER_TOKEN", "");
    }

    public String getAdid() {
        return prefs.getString("ENZA_AD_ADID", "");
    }

    public String getTrackerName() {
        return prefs.getString("ENZA_AD_TRACKER_NAME", "");
    }

    /**
     * Static, so ad info can be saved before authenticate runs; the next app token request sends
     * it as adid and tracker_name.
     */
    public static void saveAdInfo(Context context, String adid, String trackerName) {
        SessionManager instance = new SessionManager(context);

        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putString("ENZA_AD_ADID", adid);
        editor.putString("ENZA_AD_TRACKER_NAME", trackerName);
        editor.apply();
    }

    private void putPref(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Runs after USER_TOKEN is stored, so the cookie carries the new token; flush persists it at
     * once.
     */
    private void syncCookie(String url) {
        String domain = extractDomain(url);
        String cookie = String.format("_enza_app_user_token=%s;path=/;domain=%s", getUserToken(), domain);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        cookieManager.flush();
    }

    // Takes the host of the URL and returns the part after "famistamo", or null
    private String extractDomain(String url) {
        String[] uris = url.split("/");

        if (uris.length < 3) return null;

        String[] domains = uris[2].split("famistamo");

        return domains.length < 2 ? null : domains[1];
    }
}
