/*
 * Tests ApiRequest against a local HttpServer started before each test and stopped after it. The
 * handler echoes the request method, query and body into a JSON envelope with code, message and
 * data fields. EchoResult copies data into echoed after the base parse reads the envelope. One
 * test covers GET, raw-string POST and form POST; the other covers an error code in the envelope
 * and a server that no longer answers.
 */
package com.solsabex.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyvorio.wb.framework.utils.BaseApp.class)
public class ApiRequestTest {

    /** Answers with the request's method and body in the envelope; path /fail answers an error code. */
    private HttpServer server;
    /**
     * Root URL with the chosen port, set in start; the tests append a path and a query.
     */
    private String base;

    /**
     * Adds the echoed data field on top of whatever BaseResult parses; optString yields "" when
     * data is absent.
     */
    static class EchoResult extends BaseResult {
        String echoed;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            echoed = json.optString("data");
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Copies the request body until read returns -1, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                // Only the path /fail selects the error envelope; every other path answers code
                // "0".
                boolean fail = ex.getRequestURI().getPath().equals("/fail");
                JSONObject out = new JSONObject();
                try {
                    out.put("code", fail ? "20014" : "0");
                    out.put("message", fail ? "no such class" : "");
                    // For example, GET ok?a=1 with no body gives "GET a=1 ", and an empty query
                    // after "ok?" gives two spaces before the body.
                    out.put("data", ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body.toString("UTF-8"));
                } catch (org.json.JSONException e) {
                    throw new RuntimeException(e);
                }
                byte[] bytes = out.toString().getBytes("UTF-8");
                // Status is 200 even for /fail, so failure shows only through the envelope's code.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getAndPostParseTheEnvelope() {
        EchoResult got = new ApiRequest<EchoResult>().get(base + "ok?a=1", new EchoResult());
        assertTrue(got.isAvailable());
        assertEquals("GET a=1 ", got.echoed);

        EchoResult posted = new ApiRequest<EchoResult>().post(base + "ok?", "{\"k\":2}", new EchoResult());
        assertTrue(posted.isAvailable());
        assertEquals("POST  {\"k\":2}", posted.echoed);

        // Form pairs are URL-encoded, so the space in "x y" arrives as "+", giving "data=x+y".
        EchoResult form = new ApiRequest<EchoResult>().post(base + "ok?",
                Arrays.asList(new BasicNameValuePair("data", "x y")), new EchoResult());
        assertEquals("POST  data=x+y", form.echoed);
    }

    @Test
    public void errorCodeAndUnreachableServerAreNotAvailable() {
        // The HTTP call succeeds but the envelope code is not "0". The result is unavailable and
        // carries the envelope's code and message.
        EchoResult failed = new ApiRequest<EchoResult>().get(base + "fail?", new EchoResult());
        assertFalse(failed.isAvailable());
        assertEquals("20014", failed.getErrorCode());
        assertEquals("no such class", failed.getMessage());

        // Stopping the server here makes the next request get no HTTP response, and the status
        // code is expected to stay 0.
        server.stop(0);
        EchoResult down = new ApiRequest<EchoResult>().get(base + "ok?", new EchoResult());
        assertFalse(down.isAvailable());
        assertEquals(0, down.getStatusCode());
    }
}
