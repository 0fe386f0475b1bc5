// Stand-in for the Appodeal SDK's JsonObjectBuilder: builds one JSON object.
package com.appodeal.ads.modules.common.internal.ext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectBuilder {
    private final JSONObject jsonObject = new JSONObject();

    public void hasObject(String key, JSONObject value) {
        hasValue(key, value);
    }

    public void hasArray(String key, JSONArray value) {
        hasValue(key, value);
    }

    public void hasValue(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject build() {
        return jsonObject;
    }
}
