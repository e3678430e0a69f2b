/*
 * A Volley request whose body is built by hand at send time. getBody() reads getParams() and
 * getByteData() and frames each entry with one boundary. Subclasses override those two methods to
 * supply content, and the base getByteData() supplies none. The reply is passed on as the raw
 * NetworkResponse, with no parsing.
 */
package com.nordelix.freeonlinedating;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: getParams() become form fields and getByteData() file parts. The
 * raw answer goes to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Made from the clock when the request object is created and then fixed. The same value has to
     * appear in the Content-Type header and before every part.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Returns null in this class, so getBody writes no file parts unless a subclass overrides this
     * method.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each field is written as a delimiter line, a Content-Disposition header naming
                // it, a blank line, then the value and CRLF.
                write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                // File parts also carry a filename and the generic application/octet-stream type.
                // The raw bytes follow the blank line unchanged.
                write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getValue().fileName
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                bos.write(entry.getValue().content, 0, entry.getValue().content.length);
                // This CRLF ends the part's bytes before the next delimiter.
                write(bos, "\r\n");
            }
        }
        // The closing delimiter ends with two dashes. It is written even when both maps are empty
        // or null, which leaves a body holding only this line.
        write(bos, "--" + boundary + "--\r\n");
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) {
        // Text is encoded as UTF-8. Writing to a ByteArrayOutputStream happens in memory and
        // throws no IOException.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response passes through unchanged, with cache data from HttpHeaderParser.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public static class DataPart {
        private final String fileName;
        /**
         * The array is kept as given and is not copied, so any change the caller makes later shows
         * up in the body.
         */
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
