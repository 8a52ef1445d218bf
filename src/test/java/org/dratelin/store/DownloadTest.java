/*
 * Runs DownloadManager.downloadFile against a local HttpServer whose paths each act out one server
 * behaviour, then compares the saved file with DATA byte for byte. The handler logs each request's
 * path and Range header in asked and its Authorization header in bearer, so the tests can check
 * what the client sent, redirects included. download() optionally plants a partial file first and
 * always requires progress 100 at the end. The server is bound to a free port before each test and
 * stopped after it.
 */
package org.dratelin.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import downloader.AccountSession;
import downloader.DownloadManager;
import downloader.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** File transfers (DownloadManager.downloadFile): resume, restart, redirects, lengths. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final byte[] DATA = new byte[100_000];
    static {
        // Fills DATA with a pattern that changes from byte to byte, so a misplaced or missing
        // range shows up in the comparisons, unlike an all-zero file.
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 31 + 7);
    }

    final List<String> asked = new ArrayList<>();
    /**
     * Volatile because the handler writes it on the server's thread and the test reads it.
     */
    volatile String bearer;
    HttpServer server;
    String base;
    Context app;
    File file;

    /** A file host: /file honours Range, /whole ignores it, /moved, /away and /elsewhere (by another host name) redirect to /file, /chunked and /short send no length. */
    @Before
    public void serve() throws IOException {
        // Drops the cached AccountSession so getInstance builds a new one in this test.
        AccountSession.instance = null;
        app = RuntimeEnvironment.getApplication();
        file = new File(app.getCacheDir(), "game.apk");
        // Port 0 asks the system for a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            asked.add(path + " " + range);
            bearer = ex.getRequestHeaders().getFirst("Authorization");
            // Takes the start offset from a header of the form bytes=N-: bytes=30000- gives 30000.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            if (path.equals("/moved") || path.equals("/away") || path.equals("/elsewhere")) {
                // /moved sends a relative Location, /away an absolute one on the same host,
                // /elsewhere the same port under the name localhost, a different host name.
                ex.getResponseHeaders().set("Location", path.equals("/moved") ? "/file"
                        : (path.equals("/away") ? base : base.replace("127.0.0.1", "localhost")) + "/file");
                ex.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/whole")) {
                send(ex, 200, 0, DATA.length);
            } else if (path.equals("/chunked") || path.equals("/short")) {
                // A response length of 0 makes HttpServer use chunked encoding, so no
                // Content-Length is sent; /short stops after half the data.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(DATA, 0, path.equals("/short") ? DATA.length / 2 : DATA.length);
            } else if (from >= DATA.length) {
                // A start at or past the end cannot be served, and -1 sends no body.
                ex.sendResponseHeaders(416, -1);
            } else {
                send(ex, range == null ? 200 : 206, from, DATA.length);
            }
            ex.close();
        });
        server.start();
    }

    static void send(HttpExchange ex, int status, int from, int to) throws IOException {
        ex.sendResponseHeaders(status, to - from);
        ex.getResponseBody().write(DATA, from, to - from);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    void download(String path, byte[] partial, long expected) throws Exception {
        // A partial file is written first when given, so the download finds it; expected is the
        // size the store gave, 0 in most calls.
        if (partial != null) Files.write(file.toPath(), partial);
        DownloadTask task = new DownloadTask();
        DownloadManager.getInstance().downloadFile(app, base + path, file, task, "APK", expected);
        assertEquals(100, task.progress);
    }

    byte[] saved() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void resumesFromThePartialFileOrStartsOver() throws Exception {
        // The first 30000 bytes are already there, so only the rest is asked for.
        download("/file", Arrays.copyOf(DATA, 30_000), 0);
        assertArrayEquals(DATA, saved());
        assertEquals("/file bytes=30000-", asked.get(0));

        // A server that ignores Range sends the whole file again (200): it replaces what was there.
        download("/whole", new byte[30_000], 0);
        // The 30000 zero bytes would spoil the result had the client appended the 200 body to
        // them.
        assertArrayEquals(DATA, saved());

        // A local file as long as the server's or longer: 416, then the whole file from the start.
        asked.clear();
        download("/file", Arrays.copyOf(DATA, DATA.length + 10), 0);
        assertArrayEquals(DATA, saved());
        // The client first asks from its own length, gets 416, then retries with no Range.
        assertEquals(List.of("/file bytes=100010-", "/file null"), asked);
    }

    @Test
    public void followsRedirectsAndChecksTheLength() throws Exception {
        download("/moved", Arrays.copyOf(DATA, 30_000), 0);
        assertArrayEquals(DATA, saved());
        // The Range header is sent again to the redirect target.
        assertEquals(List.of("/moved bytes=30000-", "/file bytes=30000-"), asked);
        file.delete();
        download("/away", null, 0);
        assertArrayEquals(DATA, saved());

        // No Content-Length: the size the store gave is the measure; a short file is kept to resume.
        file.delete();
        try {
            download("/short", null, DATA.length);
            fail();
        } catch (IOException e) {
            // 50000 of 100000 bytes in units of 1024 read 48.8 KB of 97.7 KB.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Incomplete: got 48.8 KB of 97.7 KB"));
        }
        // The half file stays on disk.
        assertEquals(DATA.length / 2, file.length());
        file.delete();
        download("/chunked", null, 0);
        assertArrayEquals(DATA, saved());

        // The account's token follows a redirect on the same host, and no other.
        AccountSession.getInstance(app).saveSession(new org.json.JSONObject(), "t0ken");
        file.delete();
        download("/away", null, 0);
        // Same host and port: the token goes along to the redirect.
        assertEquals("Bearer t0ken", bearer);
        file.delete();
        download("/elsewhere", null, 0);
        assertArrayEquals(DATA, saved());
        // Under another host name the header is left off, while the file still downloads.
        assertNull(bearer);
    }
}
