/*
 * Describes the POST request to native_apps/app_token: buildParams copies app_id, adid and
 * tracker_name from the caller's map, and parseResponse returns data.native_app_token under the
 * key appToken as a one-element array.
 */
package fun.enza.webview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class v1AppToken extends ApiRequest {
    @Override
    public String getEndpoint() {
        return "native_apps/app_token";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public HashMap buildParams(HashMap args) {
        HashMap<String,String> ret = new HashMap<>();
        // Each value is cast to String, so a non-String argument throws ClassCastException and a
        // missing key stores null.
        ret.put("app_id", (String) args.get("app_id"));
        ret.put("adid", (String) args.get("adid"));
        ret.put("tracker_name", (String) args.get("tracker_name"));
        return ret;
    }

    @Override
    public HashMap parseResponse(JSONObject responseBody) throws JSONException {
        JSONObject data = responseBody.getJSONObject("data");
        String native_app_token = data.getString("native_app_token");
        HashMap<String,String[]> ret = new HashMap<>();
        ret.put("appToken", new String[] { native_app_token });
        return ret;
    }
}
