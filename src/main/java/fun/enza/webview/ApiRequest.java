/*
 * Base class for API calls that are loaded by name at run time. Each subclass supplies its
 * endpoint, HTTP method, request params and reply parsing, and ApiClient uses all four.
 */
package fun.enza.webview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ApiRequest {
    /**
     * Loads the class fun.enza.webview.<version><name>, e.g. "v1" and "AppToken" give v1AppToken;
     * it needs a public no-arg constructor.
     */
    public static ApiRequest create(String version, String name) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        String className = String.format("fun.enza.webview.%s%s", version, name);
        return (ApiRequest) Class.forName(className).newInstance();
    }

    /**
     * Ignores its argument and returns an empty map. Callers send whatever this returns, so a
     * subclass that does not override it sends an empty JSON object.
     */
    public HashMap buildParams(HashMap params) {
        return new HashMap<String, Object>();
    }

    public HashMap parseResponse(JSONObject response) throws JSONException {
        return new HashMap<String, Object>();
    }

    public String getEndpoint() {
        return "";
    }

    public String getMethod() {
        return "";
    }
}
