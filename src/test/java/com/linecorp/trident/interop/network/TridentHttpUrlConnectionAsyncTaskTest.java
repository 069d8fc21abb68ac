/*
 * Tests that run TridentHttpUrlConnectionAsyncTask against a local JDK HttpServer and check the
 * native callbacks recorded by NativeRecorder. Each request is started as native code would start
 * it, through the private executeOnExecutorPrivate, and run waits up to 5000 ms for nativeCall,
 * the final callback. As asserted here, nativeCall's arguments are 77 as a long, 5, the status as
 * a long, the header text, the status message and the body, or -1 and nulls on failure. In stream
 * mode, nativeResponseCall and then nativeStreamCall chunks come first, and nativeCall carries a
 * null body.
 */
package com.linecorp.trident.interop.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linecorp.trident.stub.NativeRecorder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TridentHttpUrlConnectionAsyncTaskTest {
    /**
     * 10000 bytes of 'x' for /big and /drop; the stream test reassembles its chunks and compares
     * them with these bytes.
     */
    private static final byte[] BIG = new byte[10000];

    static {
        Arrays.fill(BIG, (byte) 'x');
    }

    private HttpServer server;
    /**
     * Set by /echo; null when the request had no Transfer-encoding header.
     */
    private String lastTransferEncoding;

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("trident"); // the native host, which creates these tasks, is loaded
        NativeRecorder.clear();
        // Port 0 lets the system pick a free port, which run reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> respond(exchange, 200, "hello".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/echo", exchange -> {
            // HttpServer normalises header names to a leading capital and a lower-case rest, so
            // this spelling matches. The same rule gives responses a Content-length header.
            lastTransferEncoding = exchange.getRequestHeaders().getFirst("Transfer-encoding");
            respond(exchange, 200, exchange.getRequestBody().readAllBytes());
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("unzipped".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            respond(exchange, 200, zipped.toByteArray());
        });
        server.createContext("/big", exchange -> respond(exchange, 200, BIG));
        server.createContext("/drop", exchange -> {
            // Length 0 makes HttpServer send a chunked body. Throwing after 10000 bytes ends the
            // exchange before the body completes, so the client's read fails.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(BIG);
            throw new IOException("connection dropped mid-body");
        });
        server.createContext("/missing", exchange -> respond(exchange, 404, "no such page".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getReportsStatusHeadersMessageAndBodyOnce() throws Exception {
        NativeRecorder.Call call = run("/hello", null, false, false);

        // Trace for /hello: 77L and 5 as given, status 200L, then the headers, OK and the five
        // bytes.
        assertEquals(Arrays.asList(77L, 5, 200L), Arrays.asList(call.args).subList(0, 3));
        String headers = (String) call.args[3];
        assertTrue(headers, headers.contains("Content-length: 5\n"));
        assertTrue(headers, !headers.contains("HTTP/1.1"));
        assertEquals("OK", call.args[4]);
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), (byte[]) call.args[5]);
        // The pause lets any second delivery arrive, so a count of one shows the result is sent
        // once.
        Thread.sleep(100);
        assertEquals(1, NativeRecorder.calls("nativeCall").size());
    }

    @Test
    public void requestBodiesReachTheServerPlainAndChunked() throws Exception {
        byte[] data = "name=trident".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, (byte[]) run("/echo", data, false, false).args[5]);
        // Without chunked the body has a fixed length, so no Transfer-encoding header reaches the
        // server.
        assertNull(lastTransferEncoding);

        // Cleared so that only the second request's calls are recorded.
        NativeRecorder.clear();
        assertArrayEquals(data, (byte[]) run("/echo", data, true, false).args[5]);
        assertEquals("chunked", lastTransferEncoding);
    }

    @Test
    public void gzipBodiesArriveDecodedAndErrorStatusesDeliverTheErrorBody() throws Exception {
        assertArrayEquals("unzipped".getBytes(StandardCharsets.UTF_8), (byte[]) run("/gzip", null, false, false).args[5]);

        NativeRecorder.clear();
        NativeRecorder.Call missing = run("/missing", null, false, false);
        assertEquals(404L, missing.args[2]);
        // A 404 still delivers its body rather than null.
        assertArrayEquals("no such page".getBytes(StandardCharsets.UTF_8), (byte[]) missing.args[5]);
    }

    @Test
    public void streamedResponsesSendHeadersFirstThenChunks() throws Exception {
        NativeRecorder.Call done = run("/big", null, false, true);
        assertNull(done.args[5]);

        List<NativeRecorder.Call> calls = NativeRecorder.calls();
        assertEquals("nativeResponseCall", calls.get(0).method);
        assertEquals(200L, calls.get(0).args[2]);
        assertTrue(((String) calls.get(0).args[3]).contains("Content-length: 10000\n"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Skips the first call (the headers) and the last (the final nativeCall); every call
        // between them is a chunk with its bytes in args[2].
        for (NativeRecorder.Call chunk : calls.subList(1, calls.size() - 1)) {
            assertEquals("nativeStreamCall", chunk.method);
            body.write((byte[]) chunk.args[2]);
        }
        assertArrayEquals(BIG, body.toByteArray());
        assertEquals(done, calls.get(calls.size() - 1));
    }

    @Test
    public void noConnectionOrADroppedBodyReportsMinusOne() throws Exception {
        execute(new TridentHttpUrlConnectionAsyncTask(77, null, null, 5, false, false));
        NativeRecorder.Call call = NativeRecorder.await("nativeCall", 5000);
        assertNotNull(call);
        // A null connection still passes 77 and 5 through, with status -1 and null headers,
        // message and body.
        assertEquals(Arrays.asList(77L, 5, -1L, null, null, null), Arrays.asList(call.args));

        NativeRecorder.clear();
        // A body cut off after a 200 status still reports -1, not 200.
        assertEquals(-1L, run("/drop", null, false, false).args[2]);
    }

    private NativeRecorder.Call run(String path, byte[] data, boolean chunked, boolean stream) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only requests with a body are POST; the others stay GET.
        if (data != null) {
            connection.setRequestMethod("POST");
        }
        execute(new TridentHttpUrlConnectionAsyncTask(77, connection, data, 5, chunked, stream));
        NativeRecorder.Call call = NativeRecorder.await("nativeCall", 5000);
        assertNotNull(call);
        return call;
    }

    /** What the native host does through JNI. */
    private static void execute(TridentHttpUrlConnectionAsyncTask task) throws Exception {
        Method executeOnExecutorPrivate = TridentHttpUrlConnectionAsyncTask.class.getDeclaredMethod("executeOnExecutorPrivate");
        executeOnExecutorPrivate.setAccessible(true);
        executeOnExecutorPrivate.invoke(task);
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        // A fixed body.length gives a Content-length header, but an empty body would give 0, which
        // HttpServer takes as chunked. Closing the stream ends the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
