package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK: the answer to a graph request, an object or an error.
 */
public class GraphResponse {
    private final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(JSONObject object, FacebookRequestError error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String toString() {
        return error != null ? "{error: " + error + "}" : String.valueOf(object);
    }
}
