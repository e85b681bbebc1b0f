/*
 * Starts a JDK HttpServer on a free local port before each test and stops it after each test. It
 * points the sheet.url system property at its /sheet path, which JSONParser reads on every fetch.
 * Tests register response bodies by exact request path with serve or sheet, and any other path
 * gets a 404. Static helpers build small multi-page PDFs with iText and pump Robolectric's main
 * looper while background threads keep running.
 */
package com.quatero.basic.civil.engineering;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Serves a test's sheet and PDFs on 127.0.0.1, with sheet.url pointed at it. */
final class SheetFixture extends ExternalResource {

    /**
     * Concurrent because handlers read it on server pool threads while the test thread writes it.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port; url() reads back the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The key is the full request URI including the query, so "/uc?id=42" must be
            // registered exactly as requested.
            byte[] body = files.get(exchange.getRequestURI().toString());
            if (body == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        // A cached pool lets several requests be served at once instead of queuing on one thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Set after start() because url() needs the bound port.
        System.setProperty("sheet.url", url("/sheet"));
    }

    String url(String path) {
        // Only valid after before() has started the server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves the sheet, each row a JSON object. */
    void sheet(String... rows) {
        // For example, sheet("{\"a\":\"1\"}") serves {"Sheet1":[{"a":"1"}]} at /sheet.
        serve("/sheet", ("{\"Sheet1\":[" + String.join(",", rows) + "]}").getBytes(StandardCharsets.UTF_8));
    }

    void serve(String path, byte[] body) {
        // Serving the same path again replaces the earlier body.
        files.put(path, body);
    }

    /** A PDF of one paragraph a page, the pages' texts given; padding adds that many unused bytes. */
    static byte[] pdf(int padding, String... pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        for (String page : pages) {
            // newPage is ignored on an empty page, so each text lands on its own page and no blank
            // first page appears; three texts give three pages.
            document.newPage();
            document.add(new Paragraph(page));
        }
        if (padding > 0) {
            // An unreferenced zero-filled stream of that size makes the file bigger without
            // changing its pages or text.
            writer.addToBody(new PdfStream(new byte[padding]));
        }
        document.close();
        return out.toByteArray();
    }

    /** Runs the main looper's due tasks until done holds, while background tasks go on. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms each, about 10 seconds. The sleep gives background threads
        // time to post their work to the main looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            // Fails the calling test when the condition never held.
            throw new AssertionError("timed out");
        }
    }

    @Override
    protected void after() {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
    }
}
