/*
 * Sends one JSON request to the platform API and hands the parsed reply to a callback. The URL
 * comes from a string resource plus the ApiRequest's endpoint, and the params go out as the JSON
 * body. The same ApiRequest turns the reply into a map. Everything runs on the calling thread, and
 * the callback fires before sendRequest returns. Any Exception inside the try ends in onError,
 * including one thrown by onSuccess.
 */
package fun.enza.webview;

import android.content.Context;

import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

@Instrumented
public final class ApiClient {
    public interface ApiCallback {
        void onSuccess(HashMap response);

        void onError(Exception e);
    }

    private static void log(String log) {
        NewRelic.recordBreadcrumb(log);
    }

    public static void sendRequest(Context context, ApiRequest request, HashMap params, final ApiCallback callback, int appId) {
        String host = context.getResources().getString(AppResources.StringResources.enza_platform_sdk_api_domain);

        String endpoint = String.format("https://%s/%s", host, request.getEndpoint());
        JSONObject query = new JSONObject(params);
        String requestQuery = JSONObjectInstrumentation.toString(query);

        HttpURLConnection conn = null;
        try {
            // The request body carries tokens, so only the endpoint is logged
            log(String.format("[EZPlatformSDKUtil] requestAPI: %s", endpoint));

            URL url = new URL(endpoint);
            conn = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());

            conn.setRequestMethod(request.getMethod());
            conn.setInstanceFollowRedirects(false);

            // An appId of 7 gives ENZA_NATIVE_7_Android 1.0/(1), since the version and revision
            // are fixed here.
            String userAgent = UserAgent.buildUserAgent(Integer.toString(appId), "1.0", 1);
            conn.setRequestProperty("User-Agent", userAgent);

            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream os = conn.getOutputStream();
            PrintStream printStream = new PrintStream(os);
            printStream.print(requestQuery);
            // Closing the PrintStream also closes the connection's output stream, which finishes
            // the body before the reply is read.
            printStream.close();

            // For an HTTP error status, getInputStream throws an IOException, and the catch below
            // turns it into onError.
            InputStream is = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");

            BufferedReader br = new BufferedReader(reader);
            // Only the first line of the reply is parsed, so the JSON must arrive on one line.
            String json = br.readLine();

            JSONObject response = JSONObjectInstrumentation.init(json);

            callback.onSuccess(request.parseResponse(response));
        } catch (Exception e) {
            log(String.format("[EZPlatformSDKUtil] error: %s", e.toString()));
            callback.onError(e);
        } finally {
            // Closes the connection and its streams on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
