/*
 * Describes the POST request to native_apps/user_token, sending only native_app_token and
 * returning data.native_user_token under userToken as a one-element array.
 */
package fun.enza.webview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class v1UserToken extends ApiRequest {
    @Override
    public String getEndpoint() {
        return "native_apps/user_token";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public HashMap buildParams(HashMap args) {
        HashMap<String,String> ret = new HashMap<>();
        ret.put("native_app_token", (String) args.get("native_app_token"));
        return ret;
    }

    @Override
    public HashMap parseResponse(JSONObject responseBody) throws JSONException {
        // getJSONObject and getString throw JSONException when data or its token is missing, which
        // parseResponse passes on to its caller.
        JSONObject data = responseBody.getJSONObject("data");
        String native_user_token = data.getString("native_user_token");
        HashMap<String,String[]> ret = new HashMap<>();
        ret.put("userToken", new String[] { native_user_token });
        return ret;
    }
}
