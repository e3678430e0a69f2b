/*
 * Sends a JSON string as the body of a Volley POST to any URL. The text reply goes to the
 * VolleyCallback's onSuccess, and a failure's message goes to onError. Each call builds its own
 * request queue, so calls share no network state.
 */
package com.nordelix.freeonlinedating;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

public class Json_Controller {

    // POSTs jsonBody to url and hands the answer (or the error message) to callback. flag is unused.
    public void PostNotification(Activity activity, String url, final String jsonBody,
                                 final VolleyCallback callback, boolean flag) {
        // One queue a request, stopped once it is answered.
        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            // A JSONException thrown by the callback while it handles the reply is
                            // printed here and goes no further, and onError is not called for it.
                            callback.onSuccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                callback.onError(error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The body is encoded as UTF-8 to match the charset that getBodyContentType
                // declares.
                return jsonBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        // add() returns at once. The listeners above run later, when Volley delivers the answer.
        queue.add(request);
    }
}
