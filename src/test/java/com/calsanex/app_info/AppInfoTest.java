/*
 * Tests AppInfo.InfoGet against a local HTTP server. The server records each request body and
 * answers with the next queued reply. Before each test, InfoUrl is pointed at the server and
 * AppInfoRst is cleared. The tests check the app fields that are sent and the result that is kept,
 * and expect a reply without Result to bring a second request.
 */
package com.calsanex.app_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaldetec.puzzle.MainApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> replies = new CopyOnWriteArrayList<>();

    @Before
    public void SetUp() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for InfoUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/app/info", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Each reply is used once, so each test queues exactly one reply for every request it
            // expects.
            byte[] reply = replies.remove(0).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        AppInfo.InfoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/app/info";
        AppInfo.AppInfoRst = null;
    }

    @After
    public void TearDown() {
        server.stop(0);
    }

    private void InfoGet(int seconds) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // 7 is sent as AppId. The callback counts the latch down, and the wait fails the test if
        // the callback does not come within the given seconds.
        AppInfo.InfoGet(MainApp.Ins(), 7, Locale.US, done::countDown);
        assertTrue(done.await(seconds, TimeUnit.SECONDS));
    }

    @Test
    public void InfoGetPostsTheAppAndKeepsTheResult() throws Exception {
        replies.add("{\"Result\":{\"Open\":1}}");
        InfoGet(10);
        JSONObject sent = new JSONObject(requests.get(0));
        assertEquals(7, sent.getInt("AppId"));
        assertEquals("com.JGame.PuzzleBlock", sent.getString("Pkg"));
        assertEquals("7.3", sent.getString("Version"));
        assertEquals(10073, sent.getInt("VerCode"));
        assertEquals("US", sent.getString("Country"));
        assertEquals("en", sent.getString("Language"));
        assertEquals(1, AppInfo.AppInfoRst.getJSONObject("Result").getInt("Open"));
    }

    @Test
    public void AReplyWithoutResultIsTriedAgain() throws Exception {
        replies.add("{}");
        replies.add("{\"Result\":{}}");
        // The second try waits 30 s after the first.
        InfoGet(45);
        // The first reply, {}, had no Result, so a second request was made; 45 s leaves 15 s past
        // the wait between tries.
        assertEquals(2, requests.size());
    }
}
