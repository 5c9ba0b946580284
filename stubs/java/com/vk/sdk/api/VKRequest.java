// Stand-in for the legacy VK SDK API request: a form POST of the method's parameters to the VK API
// stand-in at <system property vk.api.url>/method/<name>, with the current token; the JSON answer
// comes back on the main thread.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class VKRequest {
    private final String method;
    private final VKParameters params;

    public VKRequest(String method, VKParameters params) {
        this.method = method;
        this.params = params;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Thread(new Runnable() {
            public void run() {
                Object answer;
                try {
                    answer = new VKResponse(call());
                } catch (Exception e) {
                    // Every failure, including network, HTTP and JSON errors and a missing
                    // vk.api.url, becomes API_ERROR with the exception text here, whereas the VK
                    // SDK gives HTTP and JSON failures codes of their own.
                    answer = new VKError(VKError.API_ERROR, String.valueOf(e.getMessage()));
                }
                final Object a = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (a instanceof VKResponse) listener.onComplete((VKResponse) a);
                        else listener.onError((VKError) a);
                    }
                });
            }
        }).start();
    }

    private JSONObject call() throws Exception {
        String base = System.getProperty("vk.api.url");
        if (base == null) throw new IllegalStateException("no VK API configured");
        StringBuilder body = new StringBuilder();
        VKAccessToken token = VKAccessToken.currentToken();
        if (token != null) body.append("access_token=").append(URLEncoder.encode(token.accessToken, "UTF-8"));
        for (Map.Entry<String, Object> e : params.entrySet()) {
            body.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/method/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        JSONObject json = new JSONObject(buf.toString("UTF-8"));
        JSONObject error = json.optJSONObject("error");
        if (error != null) throw new IllegalStateException(error.optString("error_msg"));
        return json;
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
