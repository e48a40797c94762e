/*
 * Opens the portal to get a new session cookie, then posts GWT RPC calls with it. The first call
 * goes to a service allowed before login and keeps the session. The second goes to a service that
 * needs login, after which the container's session manager no longer finds the session. The
 * session id used for the lookups is cut from that same cookie.
 */
package com.sysavio.neptune.server.dispatcher;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysavio.neptune.test.NeptuneTestServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dispatcher's authentication check: only the login, product and environment services answer a session that
 * is not logged in; any other call ends that session and answers UserNotLoggedInException, which sends the client
 * back to the login form.
 */
class NeptuneRemoteServiceDispatcherTest {

    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
    }

    @Test
    void callOfASessionNotLoggedInIsRefusedAndEndsTheSession() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(NeptuneTestServer.url("/portal/")).openConnection();
        // Keeps only the name=value part of the first Set-Cookie; for example "SID=abc;
        // Path=/portal" gives "SID=abc", and the next line takes "abc" as the session id.
        String cookie = page.getHeaderField("Set-Cookie").split(";")[0];
        String sessionId = cookie.substring(cookie.indexOf('=') + 1);

        assertTrue(call("framework/productInfoProviderService",
                "com.sysavio.neptune.ui.framework.client.ProductInfoProviderService", "getProductInfo", cookie)
                .startsWith("//OK"));
        // The allowed call left the session alive in the container.
        assertNotNull(NeptuneTestServer.portal().getManager().findSession(sessionId));

        String answer = call("neptune/IServerTimeService",
                "com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeService",
                "getCurrentTime", cookie);
        assertTrue(answer.startsWith("//EX") && answer.contains("UserNotLoggedInException"), answer);
        // The refused call also ended the session on the server, not just in the answer.
        assertNull(NeptuneTestServer.portal().getManager().findSession(sessionId));
    }

    /**
     * Calls a method without parameters as the GWT client does.
     */
    private static String call(String path, String service, String method, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NeptuneTestServer.url("/portal/service/" + path))
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        connection.setRequestProperty("X-GWT-Permutation", "test");
        connection.setRequestProperty("Cookie", cookie);
        // GWT RPC version 7 with flags 0 and a table of four strings: module base URL, policy
        // name, service interface and method. Indices 1 to 4 then refer to them, and the final 0
        // is the parameter count.
        connection.getOutputStream().write(("7|0|4|" + NeptuneTestServer.url("/portal/") + "|test|" + service + "|"
                + method + "|1|2|3|4|0|").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
