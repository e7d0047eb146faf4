/*
 * Tests FlatAnaly's install post-back against a local HTTP server. Constructing FlatAnaly sends an
 * install request carrying bundle, cid and a non-empty gaid. It sets InstallOk in the
 * TaichiTroasCache preferences only when the reply has status 1, and sends nothing once that flag
 * is set. The request runs off the test thread, so results are awaited by polling.
 */
package com.zaldetec.puzzle.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.zaldetec.puzzle.MainApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlatAnalyTest {
    private HttpServer server;
    private final BlockingQueue<Uri> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server thread reads it while the test thread changes it between
     * requests.
     */
    private volatile String reply;

    @Before
    public void SetUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/tracker/tracking/post_back", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
            // The request is queued after the reply is written, so a polled request means the
            // answer has already been sent.
            requests.add(Uri.parse(exchange.getRequestURI().toString()));
        });
        server.start();
        FlatAnaly.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/tracker/tracking/post_back";
    }

    @After
    public void TearDown() {
        server.stop(0);
    }

    @Test
    public void InstallIsRecordedOnlyWhenTheReplySaysStatus1AndThenNotSentAgain() throws Exception {
        SharedPreferences pref = MainApp.Ins().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);

        reply = "{\"status\":0}";
        new FlatAnaly();
        Uri sent = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals("install", sent.getQueryParameter("action"));
        assertEquals("com.JGame.PuzzleBlock", sent.getQueryParameter("bundle"));
        assertEquals("YOUR_CID", sent.getQueryParameter("cid"));
        assertFalse(sent.getQueryParameter("gaid").isEmpty());
        // The 1 s pause gives the reply time to be handled before the test checks that status 0
        // left the flag unset.
        Thread.sleep(1000);
        assertFalse(pref.getBoolean("InstallOk", false));

        reply = "{\"status\":1}";
        new FlatAnaly();
        assertNotNull(requests.poll(10, TimeUnit.SECONDS));
        // Waits up to 10 s, checking every 50 ms, because the flag is written only after the reply
        // is handled.
        long end = System.currentTimeMillis() + 10_000;
        while (!pref.getBoolean("InstallOk", false) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(pref.getBoolean("InstallOk", false));

        new FlatAnaly();
        // No request within 2 s shows that the stored flag stops a new send.
        assertNull(requests.poll(2, TimeUnit.SECONDS));
    }
}
