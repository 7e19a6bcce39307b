/*
 * Tests the log upload of DispatchingHandler against an HttpServer on a free local port. The
 * server gunzips and keeps each request body and its X-Goog-Api-Key header, then answers with the
 * status and JSON body held in the status and answer fields, always adding a Location header. Each
 * test sets those fields before sending a LogBatch through a TransportBackend with a read timeout
 * of 10,000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Uploads log batches to a server on this machine, as the transport's scheduler does. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private HttpServer server;
    private URL url;
    private String body;
    private String apiKey;
    private int status = 200;
    private String answer = "{}";

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            body = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
            apiKey = exchange.getRequestHeaders().getFirst("X-Goog-Api-Key");
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1/moved");
            final var bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/log");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SendResponse send(final List<?> requests) throws IOException {
        return new DispatchingHandler(0, new TransportBackend(10_000))
                .sendRequest(new BackendRequest(url, "key", new LogBatch(requests)));
    }

    @Test
    public void uploadPostsTheGzipBatchAndReadsTheWait() throws IOException {
        // The wait is sent as a numeric string and is read as the number 1234.
        answer = "{\"nextRequestWaitMillis\":\"1234\"}";
        final var response = send(List.of(Map.of("source", "app"), 7));
        assertEquals("{\"logRequest\":[{\"source\":\"app\"},7]}", body);
        assertEquals("key", apiKey);
        assertEquals(new SendResponse(200, null, 1234), response);
    }

    @Test
    public void redirectsFailuresAndUnencodableBatches() throws IOException {
        status = 302;
        // A 302 answer carries the Location URL back, while the other statuses leave it null.
        assertEquals(new SendResponse(302, new URL("http://127.0.0.1/moved"), 0), send(List.of()));
        status = 500;
        assertEquals(new SendResponse(500, null, 0), send(List.of()));
        status = 200;
        // A plain Object in the batch has no encoder, so encoding fails and the send reports
        // status 400.
        assertEquals(400, send(List.of(new Object())).status());
        // With the server stopped the connection fails, the send reports 500, and no body reaches
        // the server.
        server.stop(0);
        body = null;
        assertEquals(new SendResponse(500, null, 0), send(List.of()));
        assertNull(body);
    }
}
