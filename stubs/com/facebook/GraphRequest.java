package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Facebook SDK's graph requests. The graph is a JSON file named by the system
 * property "facebook.graph": {"me": {...}, "friends": [...], "invitable_friends": [...]}. "me" is
 * answered with the user, "/me/friends" and "/me/invitable_friends" with {"data": list}. Without a
 * current token, a graph file or such a path the answer carries an error. Answers are delivered on
 * the main looper, as the SDK delivers them.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        String file = System.getProperty("facebook.graph");
        if (accessToken == null || file == null) {
            return new GraphResponse(null, new FacebookRequestError("not signed in"));
        }
        try {
            JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            switch (graphPath) {
                case "me":
                    return new GraphResponse(graph.getJSONObject("me"), null);
                case "/me/friends":
                    return new GraphResponse(new JSONObject().put("data", graph.getJSONArray("friends")), null);
                case "/me/invitable_friends":
                    return new GraphResponse(new JSONObject().put("data", graph.getJSONArray("invitable_friends")), null);
                default:
                    return new GraphResponse(null, new FacebookRequestError("unknown path " + graphPath));
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}
