/*
 * Checks PrefetchManager's manifest download, request interception and handling of bad downloads
 * against a ServerStandIn built for each test. A shared latch released by the listener marks the
 * end of a prefetch. Expected bytes are read straight from stubs/server-data/files and compared
 * with what interceptRequest serves.
 */
package com.galvera.Galvera.communication.prefetch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.config.Config;
import com.galvera.server.ServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefetchManagerTest {
    private ServerStandIn server;
    /**
     * Released by the first onPrefetchFinished, which the manager sends once every file of the
     * manifest has finished.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private final PrefetchListener listener = new PrefetchListener() {
        public void onPrefetchFinished() {
            finished.countDown();
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(new File("stubs/server-data"), 0);
        Config.set("kGalveraAppAPIURLKey", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static byte[] bytes(WebResourceResponse response) throws Exception {
        return response.getData().readAllBytes();
    }

    private static byte[] file(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server-data/files", name));
    }

    @Test
    public void prefetchDownloadsEveryFileOfTheManifest() throws Exception {
        PrefetchManager.startPrefetchWithListener(listener);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The manifest request is the first one the server sees, and its query carries v=2.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("GET /api/prefetch?") && server.requests.get(0).contains("v=2"));
        // Stopping the server before reading shows the bytes come from memory, as
        // PrefetchEntry.toResponse opens the URL only when no data was kept.
        server.stop();
        assertArrayEquals(file("index.html"), bytes(PrefetchManager.interceptRequest("https://galvera.com/?epkey=index.html")));
        assertArrayEquals(file("style.css"), bytes(PrefetchManager.interceptRequest("https://galvera.com/?epkey=style.css")));
    }

    @Test
    public void interceptRequestServesTheFileOfAManifestKey() throws Exception {
        PrefetchManager.startPrefetchWithListener(listener);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The key is found among other query parameters and on a subdomain, and the manifest's
        // mime type is used.
        WebResourceResponse response = PrefetchManager.interceptRequest("https://play.galvera.com/game?x=1&epkey=style.css");
        assertEquals("text/css", response.getMimeType());
        assertArrayEquals(file("style.css"), bytes(response));
        // ep_key is accepted as the key parameter too.
        assertEquals("text/html", PrefetchManager.interceptRequest("https://galvera.com/?ep_key=index.html").getMimeType());
        // A host outside the accepted ones, an unknown key, a key without a value and a URL
        // without a key all give null.
        assertNull(PrefetchManager.interceptRequest("https://example.com/?epkey=style.css"));
        assertNull(PrefetchManager.interceptRequest("https://galvera.com/?epkey=unknown"));
        assertNull(PrefetchManager.interceptRequest("https://galvera.com/?epkey"));
        assertNull(PrefetchManager.interceptRequest("https://galvera.com/game"));
    }

    @Test
    public void failedAndMismatchedDownloadsAreCountedAndNotKept() throws Exception {
        // A manifest built by hand: b is the base URL and f the files, each with file name f, key
        // k, md5 and mime type mt. md5Of always gives at least 32 hex digits, so '0' never
        // matches, and the second file is expected to fail to download.
        PrefetchManager.settings = new JSONObject().put("b", server.url() + "files/").put("f", new JSONArray()
                .put(new JSONObject().put("f", "index.html").put("k", "wrong-md5").put("md5", "0").put("mt", "text/html"))
                .put(new JSONObject().put("f", "missing.png").put("k", "missing").put("md5", "0").put("mt", "image/png")));
        // Called directly, skipping the manifest request; the listener fires only if both the
        // mismatch and the failure are counted.
        PrefetchManager.processManifest(listener);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // With the server up, the mismatched entry is still served, read from its URL because no
        // data was kept.
        assertArrayEquals(file("index.html"), bytes(PrefetchManager.interceptRequest("https://galvera.com/?epkey=wrong-md5")));
        server.stop();
        // With the server stopped, that fallback read fails and null comes back, showing the
        // mismatched bytes were not stored.
        assertNull(PrefetchManager.interceptRequest("https://galvera.com/?epkey=wrong-md5"));
    }
}
