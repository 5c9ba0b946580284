/*
 * Sends HTTP requests through HttpURLConnection and turns each outcome into an HttpResponse or an
 * HttpError. One client per timeout value is kept in a shared map, and all clients share one
 * daemon thread pool. execute with a callback runs perform on a pool thread and posts the result
 * to the main thread through deliver; execute without one runs perform on the caller's thread.
 * perform calls send and, when no answer came, retries once through the URL BgpManager gives. send
 * picks GET, form POST, multipart upload or file download from the request's fields.
 */
package com.welvaren.utils.http;

import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.welvaren.base.plugin.base.init.net.BgpManager;
import com.welvaren.utils.Ut;
import com.welvaren.utils.common.file.FileUtils;
import com.welvaren.utils.common.url.UrlUtils;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP over HttpURLConnection. Asynchronous calls run on a worker thread and answer their
 * HttpCallback on the main thread; a non-2xx status is a failure carrying that status.
 */
public class HttpHelper {

    /**
     * Seconds, not milliseconds; the constructor multiplies by 1000.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    /**
     * Keyed by timeout in seconds; only read and written inside the synchronized getInstance, so
     * two threads asking for the same timeout get one client.
     */
    private static final Map<Integer, HttpHelper> clients = new HashMap<>();
    /**
     * Daemon threads, so pending requests do not keep the process alive; the cached pool adds a
     * thread whenever none is idle.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "welvaren-http");
        t.setDaemon(true);
        return t;
    });

    /**
     * Used for both connect and read timeout, e.g. the default 15 seconds gives 15000 ms for each.
     */
    private final int timeoutMs;

    private HttpHelper(int timeoutSeconds) {
        this.timeoutMs = timeoutSeconds * 1000;
    }

    public static HttpHelper getInstance() {
        return getInstance(DEFAULT_TIMEOUT);
    }

    // A client whose connect and read timeouts are the given seconds
    public static synchronized HttpHelper getInstance(int timeoutSeconds) {
        // The same seconds always return the same object, so getInstance() and getInstance(15)
        // share one client.
        HttpHelper client = clients.get(timeoutSeconds);
        if (client == null) {
            client = new HttpHelper(timeoutSeconds);
            clients.put(timeoutSeconds, client);
        }
        return client;
    }

    public void execute(final HttpRequest request, final HttpCallback callback) {
        // Exactly one of response and error is set when run reaches deliver: perform either
        // returns or throws HttpError.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                HttpError error = null;
                try {
                    response = perform(request);
                } catch (HttpError e) {
                    error = e;
                }
                deliver(callback, response, error);
            }
        });
    }

    /**
     * A request that carries its own callback (upload, download) runs asynchronously and null is
     * returned; any other runs on the calling thread and its response is returned, with a null
     * body when it failed.
     */
    public HttpResponse execute(HttpRequest request) {
        if (request.getCallback() != null) {
            execute(request, request.getCallback());
            return null;
        }
        // Synchronous path: failures are not thrown but logged and folded into a response.
        try {
            return perform(request);
        } catch (HttpError e) {
            Ut.logCommonE("HttpHelper", request.getUrl() + " failed: " + e.getCode() + " " + e.getMessage());
            // The code is the HTTP status for a non-2xx answer, or -1 when no answer came, so
            // isSuccessful is false either way.
            return new HttpResponse(e.getCode(), null);
        }
    }

    private static void deliver(final HttpCallback callback, final HttpResponse response, final HttpError error) {
        // Without a callback the result is dropped, not delivered anywhere.
        if (callback == null) {
            return;
        }
        // Posting to the main looper is what makes onSuccess and onFailure run on the main thread,
        // whatever worker did the request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * HttpError thrown by send (a non-2xx status) is not an IOException, so it passes through
     * unchanged and is never retried.
     */
    private HttpResponse perform(HttpRequest request) throws HttpError {
        try {
            return send(request, request.getUrl());
        } catch (IOException e) {
            // no answer: once more through the host BGP found
            if (request.isRetryOnFailure()) {
                try {
                    // The retry runs only after an IOException, i.e. when the first attempt got no
                    // status at all.
                    return send(request, BgpManager.transformBgpUrl(request.getUrl()));
                } catch (IOException e2) {
                    // The reported error is then the second attempt's, not the first.
                    e = e2;
                }
            }
            throw new HttpError(-1, String.valueOf(e));
        } catch (RuntimeException e) {
            // Unchecked failures, such as a malformed URL string, also become code -1 so callers
            // see one error type.
            throw new HttpError(-1, String.valueOf(e));
        }
    }

    /**
     * Throws IOException when no answer came and HttpError for a non-2xx status; perform relies on
     * this split to decide whether to retry.
     */
    private HttpResponse send(HttpRequest request, String url) throws IOException, HttpError {
        boolean download = request.getDownloadDir() != null;
        boolean upload = request.getUploadData() != null;
        // A download is always sent as GET, even if POST was set.
        boolean get = download || request.getMethod() == HttpRequest.HttpMethod.GET;
        // For GET the params go into the query string; for POST they go into the body below.
        if (get && !request.getParams().isEmpty()) {
            url = request.getRequestInfo().buildUrl(url);
        }
        Ut.logCommonI("HttpHelper", (get ? "GET " : "POST ") + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(request.isCacheEnabled());
            conn.setRequestMethod(get ? "GET" : "POST");
            // Headers must be set before getOutputStream or getResponseCode opens the connection.
            for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (upload) {
                writeMultipart(conn, request);
            } else if (!get) {
                byte[] body = UrlUtils.buildQuery(request.getParams()).getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type the caller gave.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // This call sends the request and waits for the status line.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // getErrorStream can be null; readAll then returns "" and the message falls back
                // to, e.g., "HTTP 404".
                String err = readAll(conn.getErrorStream());
                throw new HttpError(code, Ut.isStringEmpty(err) ? "HTTP " + code : err);
            }
            if (download) {
                File file = new File(request.getDownloadDir(), request.getDownloadName());
                FileUtils.createDirectory(file.getPath());
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    // Both streams are closed even if the copy fails midway, and the partial file
                    // is left in place.
                    copy(in, out);
                } finally {
                    FileUtils.closeQuietly(in);
                    FileUtils.closeQuietly(out);
                }
                // The body of a download response is the saved file's path, not its contents.
                return new HttpResponse(code, file.getPath());
            }
            // The body is decoded as UTF-8 whatever charset the server declared.
            return new HttpResponse(code, readAll(conn.getInputStream()));
        } finally {
            // Runs on every path, including the HttpError thrown for a bad status.
            conn.disconnect();
        }
    }

    /**
     * Writes text parts for every param, then one file part, then the closing boundary; the body
     * is fully written before send reads the status.
     */
    private static void writeMultipart(HttpURLConnection conn, HttpRequest request) throws IOException {
        // The boundary is the current time in milliseconds appended to a fixed prefix; it is also
        // written into the Content-Type header.
        String boundary = "----welvaren" + System.currentTimeMillis();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> e : request.getParams().entrySet()) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                    .append(e.getValue()).append("\r\n");
        }
        String name = request.getUploadName();
        // Extension is the text after the last dot, e.g. "photo.png" gives "png"; a name with no
        // dot gives the whole name, since lastIndexOf returns -1.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        // Falls back to UrlUtils.getMimeType when MimeTypeMap knows no type for the extension.
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(request.getUploadField())
                .append("\"; filename=\"").append(name).append("\"\r\n")
                .append("Content-Type: ").append(type != null ? type : UrlUtils.getMimeType(name)).append("\r\n\r\n");
        OutputStream out = conn.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(request.getUploadData());
        // The final boundary carries a trailing "--", which ends the multipart body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        // A null stream counts as an empty body, which send relies on for error answers with no
        // error stream.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            FileUtils.closeQuietly(in);
        }
        // The stream is closed before decoding; the bytes are read as UTF-8.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks until read returns -1; neither stream is closed here.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
