package com.valravel.us.inplay.volley;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of a request made through VolleyService, delivered on the main thread.
 */
public interface VolleyJsonCallback {

    void onSuccess(JSONObject result);

    void onError(VolleyError error);
}
