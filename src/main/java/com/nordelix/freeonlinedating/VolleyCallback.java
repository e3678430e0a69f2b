/*
 * Callback pair for a request's text result: onSuccess may throw JSONException, and onError
 * receives a message.
 */
package com.nordelix.freeonlinedating;

import org.json.JSONException;

public interface VolleyCallback {
    void onSuccess(String string) throws JSONException;
    void onError(String string);
}
