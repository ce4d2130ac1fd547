package com.dravanex.checklist.onedrive;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON requests to Microsoft Graph with the bearer token, sent through one shared Volley queue.
 * Answers and errors arrive on the main thread; a 401 or 403 arrives as AuthFailureError.
 */
public class GraphRequest {

    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static void get(Context context, String url, String token, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        getQueue(context).add(new AuthorizedRequest(Request.Method.GET, url, null, token, listener, errorListener));
    }

    /**
     * data is the JSON body as text; text that is no JSON object is reported as a ParseError
     * without sending anything.
     */
    public static void post(Context context, String url, String data, String token, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        JSONObject body;
        try {
            body = new JSONObject(data);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new ParseError(e));
            return;
        }
        getQueue(context).add(new AuthorizedRequest(Request.Method.POST, url, body, token, listener, errorListener));
    }

    private static class AuthorizedRequest extends JsonObjectRequest {
        private final String token;

        AuthorizedRequest(int method, String url, JSONObject body, String token, Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
            this.token = token;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            headers.put("Accept", "application/json");
            return headers;
        }
    }
}
