/*
 * Fetches portal resources once without and once with gzip accepted, then compares the two
 * answers. It also sends one remote call with gzip accepted and checks that the answer decodes
 * after a single gunzip. The helpers open a connection with an optional Accept-Encoding header,
 * insist on status 200, and read a stream fully before closing it.
 */
package com.ericsson.neptune.http.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysavio.neptune.test.NeptuneTestServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The portal's pages and compiled client go out gzipped to a browser that accepts gzip.
 */
class GZipFilterTest {

    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
    }

    @Test
    void acceptingClientGetsPagesAndScriptsGzipped() throws Exception {
        for (String path : new String[] { "/portal/portal.nocache.js", "/portal/" }) {
            HttpURLConnection plain = open(path, null);
            assertNull(plain.getHeaderField("Content-Encoding"), path);
            byte[] expected = read(plain.getInputStream());

            // The header also lists deflate, so the test shows gzip is chosen when it is offered
            // among others.
            HttpURLConnection gzipped = open(path, "gzip, deflate");
            assertEquals("gzip", gzipped.getHeaderField("Content-Encoding"), path);
            String page = new String(read(new GZIPInputStream(gzipped.getInputStream())), StandardCharsets.UTF_8);
            // The script must match the plain download byte for byte. The page is only checked to
            // load the script, not compared whole.
            if (path.endsWith(".js")) {
                assertArrayEquals(expected, page.getBytes(StandardCharsets.UTF_8));
            } else {
                assertTrue(page.contains("portal.nocache.js"), page);
            }
        }
    }

    @Test
    void remoteCallAnswerIsCompressedOnlyOnce() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NeptuneTestServer.url("/portal/service/nothing"))
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        connection.setRequestProperty("X-GWT-Permutation", "test");
        // The body is a fixed remote-call request to /portal/service/nothing, whose answer the
        // test expects to be an exception answer starting with //EX.
        connection.getOutputStream().write("7|0|4|x|y|z|w|1|2|3|4|0|".getBytes(StandardCharsets.UTF_8));
        InputStream in = connection.getInputStream();
        // The answer is unzipped only when the header says gzip. Had it been compressed twice, one
        // unzip would still leave gzip bytes and the //EX check would fail.
        if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String answer = new String(read(in), StandardCharsets.UTF_8);
        assertTrue(answer.startsWith("//EX"), answer);
    }

    private static HttpURLConnection open(String path, String acceptEncoding) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NeptuneTestServer.url(path)).openConnection();
        if (acceptEncoding != null) {
            connection.setRequestProperty("Accept-Encoding", acceptEncoding);
        }
        // Reading the status sends the request and fails early on anything but 200, before headers
        // or body are read.
        assertEquals(200, connection.getResponseCode(), path);
        return connection;
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
