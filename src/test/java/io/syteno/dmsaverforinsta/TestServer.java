/*
 * Runs one MockWebServer for the whole process on the loopback address. The first url call starts
 * it, and it answers from a map keyed by full path and query. Tests register canned JSON answers
 * with route and clear state with reset. They use await to pump the main looper while the app's
 * requests complete on other threads. The dispatcher runs on server threads and records every
 * request, so both shared collections are concurrent ones.
 */
package io.syteno.dmsaverforinsta;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.Deflater;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.BufferedSink;
import okio.DeflaterSink;
import okio.GzipSink;
import okio.Okio;

/**
 * One local server for all tests (the app binds its API client once): answers by path and query,
 * 404 for anything not routed, and records each request. Like a real server, it compresses each
 * body with a coding that the request accepts.
 */
public final class TestServer {

    /**
     * Server threads append to this list while tests read it.
     */
    public static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * Keys are "/api/v1/" plus path and query exactly as the request carries them. For example,
     * route("direct_v2/inbox/?cursor=c1&direction=older") matches only that query, with its
     * parameters in that order.
     */
    private static final Map<String, MockResponse> ROUTES = new ConcurrentHashMap<>();
    private static MockWebServer sServer;

    /**
     * Synchronized so that concurrent first calls start a single server. Port 0 lets the system
     * pick a free port, and later calls reuse it.
     */
    public static synchronized String url(String path) {
        if (sServer == null) {
            sServer = new MockWebServer();
            sServer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    REQUESTS.add(request);
                    MockResponse response = ROUTES.get(request.getPath());
                    // The stored answer is cloned before compress changes its header and body, so
                    // the route is rebuilt from its own settings, socket policy included, for each
                    // request. A missing Accept-Encoding becomes "null", which matches no coding
                    // and leaves the body plain.
                    return response != null ? compress(response.clone(), String.valueOf(request.getHeader("Accept-Encoding")))
                            : new MockResponse().setResponseCode(404);
                }
            });
            try {
                sServer.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + sServer.getPort() + path;
    }

    /** Forgets earlier routes and requests. */
    public static void reset() {
        ROUTES.clear();
        REQUESTS.clear();
    }

    /** Answers GET pathAndQuery, relative to the API base, with code and body; returns the answer. */
    public static MockResponse route(String pathAndQuery, int code, String body) {
        MockResponse response = new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body);
        ROUTES.put("/api/v1/" + pathAndQuery, response);
        return response;
    }

    private static MockResponse compress(MockResponse response, String accepted) {
        // gzip wins when both codings are listed; for example, "gzip, deflate" gives gzip.
        String coding = accepted.contains("gzip") ? "gzip" : accepted.contains("deflate") ? "deflate" : null;
        if (coding == null) return response;
        Buffer packed = new Buffer();
        // Leaving the try block closes the sink, which flushes and finishes the compressed stream,
        // so packed holds complete data before it becomes the body.
        try (BufferedSink sink = Okio.buffer(coding.equals("gzip") ? new GzipSink(packed) : new DeflaterSink(packed, new Deflater()))) {
            sink.writeAll(response.getBody());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return response.setHeader("Content-Encoding", coding).setBody(packed);
    }

    /** Runs the main looper until the condition holds, while requests run on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs callbacks posted to the main thread, such as results handed back from
            // background requests. The short sleep lets those threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs what was posted as the condition turned true. With a condition that
        // is already true, this idle is all await does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Single-quoted JSON, for short literals in tests. */
    public static String json(String singleQuoted) {
        // Every single quote becomes a double quote, so text passed here cannot contain an
        // apostrophe.
        return singleQuoted.replace('\'', '"');
    }
}
