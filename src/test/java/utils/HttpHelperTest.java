/*
 * Checks HttpHelper against a real com.sun HttpServer that a fresh test binds to a free local
 * port. The /echo context answers with "method|raw query|body|Authorization", so one string shows
 * how the helper placed params and headers. /fail always answers 500 "boom", and /file answers
 * "filedata". The asynchronous tests pass a Result, which records the response or error and
 * whether it arrived on the main looper. Result.await then pumps that looper until the callback
 * has run.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The HTTP layer against a server on 127.0.0.1 that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // String concatenation turns a missing query or Authorization header into the text "null",
        // which the assertions expect.
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery()
                + "|" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + "|" + ex.getRequestHeaders().getFirst("Authorization")));
        server.createContext("/fail", ex -> reply(ex, 500, "boom"));
        server.createContext("/file", ex -> reply(ex, 200, "filedata"));
        server.start();
        // Built from the port that was actually bound, since it differs on every run.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // Sends a fixed Content-Length; with this API a length of 0 would mean chunked instead.
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static class Result extends HttpCallback {
        /**
         * Volatile because finish() may run on another thread while await() polls these flags.
         */
        volatile boolean done, onMain;
        HttpResponse response;
        HttpError error;

        @Override
        public void onSuccess(HttpResponse r) {
            response = r;
            finish();
        }

        @Override
        public void onFailure(HttpError e) {
            error = e;
            finish();
        }

        private void finish() {
            // Set before done, so once await() sees done, onMain already holds its final value.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Result await() throws InterruptedException {
            // Waits at most 500 × 10 ms, about five seconds, and idles the main looper each round
            // so callbacks posted there run.
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Test
    public void getSendsParamsAsQueryAndAnswersOnMainThread() throws Exception {
        Result r = new Result();
        HttpHelper.getInstance().execute(new HttpRequest.HttpRequestBuilder().url(base + "/echo")
                .method(HttpRequest.HttpMethod.GET).param("a", "1").param("b", "x y").build(), r);
        r.await();
        assertTrue(r.onMain);
        // "x y" is form-encoded as "x+y"; a GET sends an empty body, and no Authorization header
        // gives "null".
        assertEquals("GET|a=1&b=x+y||null", r.response.getBody());
    }

    @Test
    public void postSendsFormBodyAndHeaders() throws Exception {
        Result r = new Result();
        HttpHelper.getInstance(5).execute(new HttpRequest.HttpRequestBuilder().url(base + "/echo")
                .method(HttpRequest.HttpMethod.POST).header("Authorization", "OAuth t")
                .param("user", "a&b").build(), r);
        // For POST the params move into the form body with "&" encoded as %26, so the query is
        // null.
        assertEquals("POST|null|user=a%26b|OAuth t", r.await().response.getBody());
    }

    @Test
    public void non2xxIsFailureWithStatus() throws Exception {
        Result r = new Result();
        HttpHelper.getInstance().execute(new HttpRequest.HttpRequestBuilder().url(base + "/fail").build(), r);
        r.await();
        assertTrue(r.onMain);
        // A non-2xx status goes only to onFailure, which carries the status code and the server's
        // body as its message.
        assertNull(r.response);
        assertEquals(500, r.error.getCode());
        assertEquals("boom", r.error.getMessage());
        // the synchronous form (router list) gives no body for it
        HttpResponse sync = HttpHelper.getInstance().execute(new HttpRequest.HttpRequestBuilder().url(base + "/fail").build());
        assertNull(sync.getBody());
        // The same synchronous call still returns the body for a 200.
        assertEquals("filedata", HttpHelper.getInstance().execute(
                new HttpRequest.HttpRequestBuilder().url(base + "/file").build()).getBody());
    }

    @Test
    public void uploadSendsMultipartWithParams() throws Exception {
        Result r = new Result();
        HttpRequest request = new HttpRequest.HttpRequestBuilder().param("use_type", "1")
                .uploadFile("input_upload_file", base + "/echo", "PNGDATA".getBytes(), r).build();
        // An upload request returns null from the synchronous execute; its answer comes only
        // through r.
        assertNull(HttpHelper.getInstance().execute(request));
        String body = r.await().response.getBody();
        assertTrue(body, body.startsWith("POST|"));
        assertTrue(body, body.contains("name=\"use_type\"\r\n\r\n1\r\n"));
        // The file part is named after the field plus ".png" and sent as image/png, with CRLF
        // separators.
        assertTrue(body, body.contains("filename=\"input_upload_file.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"));
    }

    @Test
    public void downloadSavesFile() throws Exception {
        // The "sub" directory does not exist yet, so the download must create it.
        File dir = new File(Files.createTempDirectory("dl").toFile(), "sub");
        Result r = new Result();
        HttpHelper.getInstance().execute(new HttpRequest.HttpRequestBuilder().method(HttpRequest.HttpMethod.POST)
                .download(base + "/file", dir.getPath(), "img.png", r).build());
        File saved = new File(dir, "img.png");
        // On success the callback's body is the path of the saved file rather than its content.
        assertEquals(saved.getPath(), r.await().response.getBody());
        assertEquals("filedata", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
