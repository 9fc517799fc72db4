/*
 * Wraps one Volley RequestQueue, created with the service, and sends GET, POST and PUT requests
 * that expect a JSON object back. Each public method goes through sendJsonRequest, which adapts
 * Volley's two listeners to the callback and sets the timeout policy before queuing the request.
 */
package com.valravel.us.inplay.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valravel.us.inplay.rbplayer.Constants;

import org.json.JSONObject;

/**
 * Sends JSON requests on a Volley queue. Each request times out after
 * Constants.REQUEST_DURATION_TIME ms.
 */
public class VolleyService {

    private final RequestQueue requestQueue;

    public VolleyService(Context context) {
        // Volley.newRequestQueue creates and starts a new queue, so each VolleyService has its own
        // dispatch threads.
        requestQueue = Volley.newRequestQueue(context);
    }

    public void getJsonRequest(String url, VolleyJsonCallback callback) {
        // A GET sends no body, so the JSON argument is null.
        sendJsonRequest(Request.Method.GET, url, null, callback);
    }

    public void postJsonRequest(String url, JSONObject jsonObject, VolleyJsonCallback callback) {
        sendJsonRequest(Request.Method.POST, url, jsonObject, callback);
    }

    public void putJsonRequest(String url, JSONObject jsonObject, VolleyJsonCallback callback) {
        sendJsonRequest(Request.Method.PUT, url, jsonObject, callback);
    }

    private void sendJsonRequest(int method, String url, JSONObject jsonObject, final VolleyJsonCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callback is used without a null check, so a null callback fails only
                        // when Volley delivers the result.
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        // The first attempt waits Constants.REQUEST_DURATION_TIME ms. Volley's default retry count
        // and backoff multiplier then allow a retry with a longer timeout before onError is
        // called.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_DURATION_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
