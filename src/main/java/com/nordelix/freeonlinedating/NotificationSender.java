package com.nordelix.freeonlinedating;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSender {
    public static void sendNotification(final String key, final String value, final Activity activity, final String message, final String title, final String userImageUrl) throws JSONException {
        JSONArray tags = new JSONArray();
        JSONObject tag = new JSONObject();
        tag.put("field", "tag");
        tag.put("key", key);
        tag.put("relation", "=");
        tag.put("value", value);
        tags.put(tag);

        JSONObject contents = new JSONObject();
        contents.put("en", message);

        JSONObject headings = new JSONObject();
        headings.put("en", title);

        JSONObject data = new JSONObject();
        data.put("foo", "bar");

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("app_id", "YOUR_ONESIGNAL_APP_ID");
            jsonObj.put("small_icon", "ic_push2");
            if (userImageUrl != null)
                jsonObj.put("large_icon", userImageUrl);
            jsonObj.put("data", data);
            if (title != null)
                jsonObj.put("headings", headings);
            jsonObj.put("contents", contents);
            jsonObj.put("tags", tags);
            String jsonString = jsonObj.toString();

            Json_Controller controller = new Json_Controller();

            controller.PostNotification(activity,
                    "https://onesignal.com/api/v1/notifications",
                    jsonString,
                    new VolleyCallback() {
                        @Override
                        public void onSuccess(String jsonobject) throws JSONException {
                        }

                        @Override
                        public void onError(String message) {
                            System.out.println(message);
                        }
                    }, true);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
    }
}
